package com.e1c.core.text;

import com.e1c.base.BoxedInt;
import com.e1c.base.Flags;
import com.e1c.base.FlagsMap;

import java.util.Objects;

/**
 * Вычисляет выражение над флагами типа {@code TDerived}.
 * <p>
 * Поддерживаются операции {@code |} и {@code +} (объединение), {@code &} (пересечение),
 * {@code -} (исключение) и скобки.
 * 
 */
public class FlagExpr<TDerived extends Flags<TDerived>> {
  
  FlagsMap<TDerived> map;

  public FlagExpr(FlagsMap<TDerived> map) {
    this.map = Objects.requireNonNull(map);
  }
  
  /**
   * Производит вычисление выражения.
   * 
   * @param expr
   *          - вычисляемое выражение.
   * @return результат вычисления выражения.
   */
  final public TDerived parse(String expr) {
    BoxedInt stop = BoxedInt.of(0);
    return parse(expr, 0, stop);
  }
  
  /**
   * Производит вычисление выражения.
   * 
   * @param expr
   *          - вычисляемое выражение.
   * @param start
   *          - начальная позиция вычисления.
   * @return результат вычисления выражения.
   */
  final public TDerived parse(String expr, int start) {
    BoxedInt stop = BoxedInt.of(0);
    return parse(expr, start, stop);
  }
  
  /**
   * Recursive descent without precedence: operators apply from left to right as met. stop returns
   * the index just after the closing ')' or the end of the text.
   */
  public TDerived parse(String expr, int start, BoxedInt stop) {
    TDerived left = null;
    TDerived right = null;
    int len = expr.length();
    // операция: 0 - or, 1 - and, 2 - remove, -1 - нет операции
    int op = -1;
    StringBuilder id = new StringBuilder();
    // Whitespace is skipped, so identifiers cannot contain spaces, and "a b" reads as the single
    // identifier "ab".
    for (int i = start; i <  len; ++i) {

      char c = expr.charAt(i);
      switch (c) {
      case '(':
        right = parse(expr, i + 1, stop);
        left = binOp(left, right, op);
        // The loop increment brings i to stop.value, just past the ')'.
        i = stop.value - 1;
        break;

      case '&':
        left = binOp(left, id, op);
        id.setLength(0);
        op = 1;
        break;

      case '+':
      case '|':
        left = binOp(left, id, op);
        id.setLength(0);
        op = 0;
        break;

      case '-':
        left = binOp(left, id, op);
        id.setLength(0);
        op = 2;
        break;

      case ')':
        left = binOp(left, id, op);
        // A ')' with no matching '(' also ends parsing at this point.
        stop.value = i + 1;
        return left;

      case '\t':
      case '\r':
      case ' ':
      case '\n':
        break;

      default:
        id.append(c);
      }
    }
    left = binOp(left, id, op);
    stop.value = len;
    // An empty expression, or one naming only unknown flags, gives map.none().
    return left == null ? map.none() : left;
  }
  
  protected TDerived binOp(TDerived left, StringBuilder id, int op) {
    if (id.length() == 0) {
      return left;
    }
    TDerived v = null;
    char c = id.charAt(0);
    // Tokens starting with a digit or '#' are numeric masks; names go through the map.
    if (Character.isDigit(c) || c == '#') {
      v = map.none().or(parseInt(id.toString()));
    } else {
      v = map.get(id.toString());
    }
    // An unknown name is ignored and the left value is kept as is.
    if (v == null)
      return left;
    if (left == null)
      return v;
    return binOp(left, v, op);
  }
  
  protected int parseInt(String v) {
    // Adds 0b and 0o prefixes; everything else goes through Integer.decode, which accepts 0x, #
    // and a leading 0 for octal.
    if (v.startsWith("0b")) {
      return Integer.parseInt(v.substring(2), 2);
    } else if (v.startsWith("0o")) {
      return Integer.parseInt(v.substring(2), 8);
    } else {
      return Integer.decode(v);
    }
  }
  
  protected TDerived binOp(TDerived left, TDerived right, int op) {
    // A group of unknown names gives null: it is ignored like an unknown name.
    if (right == null)
      return left;
    if (left == null)
      return right;
    switch (op) {
    case 0:
      return left.or(right);
    case 1:
      return left.and(right);
    case 2:
      return left.remove(right);
    default:
      // With no operator yet, the first operand is taken as the value.
      return left != null ? left : right;
    }
  }
}
