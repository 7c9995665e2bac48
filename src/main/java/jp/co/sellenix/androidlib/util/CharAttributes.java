/*
 * Holds the position, box, metrics and style values of one laid-out character, tied to a
 * RubyTextLayout owner that is fixed at construction. Copying between instances carries every
 * value except the owner.
 */
package jp.co.sellenix.androidlib.util;

/**
 * レイアウトされたテキスト文字の属性を表すクラス.
 * 
 */
public class CharAttributes
{
    final RubyTextLayout owner;

	public int flags;

	public int left, top, right, bottom;

	public int advance;

	public int size;

	public char character;

	public int ascent, descent;

	public short weight, spacing, style;

	public int index;


    CharAttributes(RubyTextLayout owner)
    {
        this.owner = owner;
        reset();
    }

    CharAttributes(RubyTextLayout owner, CharAttributes from)
    {
    	this.owner = owner;
    	copyFrom(from);
    }


    void reset()
    {
		flags = 0;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
		advance = 0;
		size = 0;
		character = 0;
		ascent = 0;
		descent = 0;
		weight = 0;
		spacing = 0;
		style = 0;

		// Unlike every other field, index resets to -1 rather than 0.
		index = -1; 
    }


	/**
	 * Copies every field but owner, so a copy keeps the layout it was built with.
	 */
	void copyFrom(CharAttributes from) {
		flags = from.flags;
		left = from.left;
		top = from.top;
		right = from.right;
		bottom = from.bottom;
		advance = from.advance;
		size = from.size;
		character = from.character;
		ascent = from.ascent;
		descent = from.descent;
		weight = from.weight;
		spacing = from.spacing;
		style = from.style;
		index = from.index;
    }

	public boolean isFlagSet()
	{
		// Tests only the bit with value 2; other flag bits are ignored here.
		return (flags & 2) != 0;
	}


	public boolean isEmptyCharacter()
	{
		return character == 0;
	}

}
