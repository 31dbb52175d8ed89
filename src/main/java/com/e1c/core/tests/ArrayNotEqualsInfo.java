package com.e1c.core.tests;

/** Содержит информацию для случая, если сравнение двух массивов дало неуспешный результат */
public final class ArrayNotEqualsInfo extends NotEqualsInfo {

    /** Индекс несовпадающего элемента. По умолчанию -1 */
    public int index = -1; 
}
