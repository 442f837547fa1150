/*
 * Holds either a number or a date; each constructor sets one and leaves the other at its default.
 */
package app.cloud;

import java.util.Date;

public class Value
{
    /**
     * Числовое значение
     */
    public int number;

    /**
     * Значение даты
     */
    public Date date;

    public Value(int value)
    {
        this.number = value;
    }

    public Value(Date d)
    {
        this.date = d;
    }
}
