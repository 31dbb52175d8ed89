package com.e1c.core.text;

import com.e1c.meta.Dto;

@Dto
public class BoundedText {

  /**
   * Текстовое представление текущих границ. Позиции границ выровнены по границам кодировки.
   */
  public final String text;

  /**
   * Возвращает текущую левую границу в символах.
   * <ul>
   * <li>{@code 0} - значит границы нет совсем</li>
   * <li>{@code <offset>} - значит левая граница представляет
   * собой левый остаток кодировки</li>
   * </ul>
   */
  public final int leftBound;

  /**
   * Возвращает текущую правую границу в символах.
   * <ul>
   * <li>{@code 0} - значит границы нет совсем</li>
   * <li>{@code <offset>} - значит правая граница представляет
   * собой правый остаток кодировки</li>
   * </ul>
   */
  public final int rightBound;

  /**
   * Создаёт текст с указанными границами.
   */
  public BoundedText(String text, int leftBound, int rightBound) {
    this.text = text;
    this.leftBound = leftBound;
    this.rightBound = rightBound;
  }

  /**
   * Возвращает признак того, что текст
   * полностью состоит из границ.
   * <P>
   * Этот признак обозначает, что текст целиком
   * может быть получен через {@link #fetchLeftBound()}
   * и {@link #fetchRightBound()}.
   */
  public final boolean bodyIsEmpty() {
    // True when the bounds cover the whole text; the inverse of hasBody.
    return leftBound + rightBound >= text.length();
  }

  /**
   * Возвращает признак того, что текст содержит
   * в своем составе не привязанную к кодировке часть.
   */
  public final boolean hasBody() {
    return leftBound + rightBound < text.length();
  }

  /**
   * Возвращает признак того, что текст содержит
   * привязанные к кодировке части.
   */
  public final boolean hasBounds() {
    return leftBound > 0 || rightBound > 0;
  }

  /**
   * Возвращает левую границу.
   */
  public final String fetchLeftBound() {
    return text.substring(0, leftBound);
  }

  /**
   * Возвращает правую границу.
   */
  public final String fetchRightBound() {
    // Expects rightBound to be at most text.length(), otherwise substring throws.
    return text.substring(text.length() - rightBound);
  }

  /**
   * Возвращает тело, не привязанное к кодировке.
   */
  public final String fetchBody() {
    // Expects leftBound + rightBound to be at most the length; overlapping bounds make substring
    // throw.
    return text.substring(leftBound, text.length() - rightBound);
  }


  /**
   * Возвращает признак того, что у текста нет границ.
   * <P>
   * Если результат {@code true}, то {@link #fetchBody}
   * вернет ту же строку, что и свойство {@link #text}.
   */
  public final boolean isPureText() {
    return leftBound == 0 &&
        rightBound == 0;
  }
}
