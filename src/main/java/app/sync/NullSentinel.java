/*
 * Object that equals null or itself and prints as "null".
 */
package app.sync;

final class NullSentinel
{
    NullSentinel()
    {
    }


    public final boolean equals(Object obj)
    {
        return obj == null || obj == this;
    }


    public final String toString()
    {
        return "null";
    }
}
