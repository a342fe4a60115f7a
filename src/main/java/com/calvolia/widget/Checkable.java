/*
 * Contract for form inputs; only the name and value must be implemented, while the type, reset and
 * value-setting hooks default to plain text and no-ops.
 */
package com.calvolia.widget;

/**
 * A form input: collected on submit under its name with its value and type, reset with the
 * form, and handed a value to apply.
 */
public interface Checkable
{
  public abstract String getName();
  public abstract Object getValue();

  /** The input's value type on submit: "txt", or "binary" for file data. */
  public default String getTypeName() {
    return "txt";
  }

  /** Resets the input to its initial value. */
  public default void applyPending() {
  }

  /**
   * The default ignores the value, so inputs that do not override it silently drop anything handed
   * to them.
   */
  public default void setPendingValue(Object value) {
  }
}
