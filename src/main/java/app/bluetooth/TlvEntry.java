/*
 * A mutable holder for a tag, sub-tag, lengths and string value, with no logic.
 */
package app.bluetooth;

public class TlvEntry {
    public int tagLength;
    public char tag;
    public char subTag;
    public int length;
    public String value;
}
