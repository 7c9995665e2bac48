/*
 * Mutable pair of int bounds, start and end, with no check on their order.
 */
package jp.co.sellenix.androidlib.sound;

public class Range {
    public int start;
    public int end;
}
