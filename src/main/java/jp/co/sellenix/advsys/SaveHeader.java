/*
 * A save-slot header holding a modified flag, a title and four name/message pairs, written and
 * read in that order. write returns a fixed reserved size, 1156 bytes below version 5 and 1284
 * from version 5 on, independent of the bytes written. Null strings are written as empty. read
 * turns empty names and messages back into null, but keeps the title as read.
 */
package jp.co.sellenix.advsys;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class SaveHeader
{
    public boolean  modified;
    public String   title;
    public String[] names    = new String[4];
    public String[] messages = new String[4];

    public SaveHeader()
    {
        reset();
    }
    
    public int write(DataOutputStream outStream, int version) {
        int size = 0;
        if( version < 5 ){
            size = 1156;	//1,156byte    
        }else
        {
            size = 1284;    //1,284byte
        }
        
        if (outStream != null)
        {
            try{
                outStream.writeInt(modified ? 1 : 0);
            
                outStream.writeUTF((this.title) == null ? "" : title);
            
                for (int i = 0; i < 4; ++i)
                {
                    outStream.writeUTF((names[i]) == null ? "" : names[i]);
                    outStream.writeUTF((messages[i]) == null ? "" : messages[i]);
                }
            } catch (IOException e) 
            {
                e.printStackTrace();
            }        
        }
    
        return size;
    }
    
    public void reset()
    {
        modified = false;
        title    = "";
        for (int i = 0; i < names.length; ++i)
        {
            names[i]     = null;
            messages[i]  = null;
        }
    }

    public void copyFrom(final SaveHeader src)
    {
        // Copies references only, which is enough since strings are immutable; a null source
        // changes nothing.
        if (src == null) return;

        modified = src.modified;
        title    = src.title;
        for (int i = 0; i < 4; ++i)
        {
            names[i]     = src.names[i];
            messages[i]  = src.messages[i];
        }
	}

    public boolean setEntry(int aSlotIndex, String name, String message)
    {
        // Slots are numbered 1 to 4 and mapped to array indices 0 to 3; any other number returns
        // false.
        if (aSlotIndex <= 0 || 4 < aSlotIndex) return false;
        aSlotIndex -= 1;

        // A null or empty name or message leaves the stored value as it is; modified is set only
        // when a message is stored.
        if (name != null && 0<name.length()) {
            if (names[aSlotIndex] == null) names[aSlotIndex] = new String(name);
            else if (!names[aSlotIndex].equals(name)) names[aSlotIndex] = new String(name);      // 前と内容が異なればコピーしなおす
        }
        if (message != null && 0<message.length()) {
            // When the next slot's message contains "[cut]", message is stored as given. Otherwise
            // a new copy is made only if the slot was empty.
            if (aSlotIndex + 1 < messages.length && messages[aSlotIndex+1] != null && messages[aSlotIndex+1].indexOf("[cut]") != -1) {
                messages[aSlotIndex] = message;      // 次のスロットのメッセージに[cut]が含まれる場合
            }else{
                messages[aSlotIndex] = (messages[aSlotIndex]==null) ? new String(message) : message;
            }
            modified = true;
        }


        return true;
    }

    public boolean read(DataInputStream inStream)
    {
        if (inStream == null ) return false;

        boolean result = true;
        // On IOException the fields read so far keep their new values and false is returned.
        try {
            modified = inStream.readInt() != 0;
            title    = inStream.readUTF();

            for (int i = 0; i < 4; ++i) {
                String name     = inStream.readUTF();
                String message  = inStream.readUTF();

                names[i]    = name.length() > 0 ? name : null;         // 空文字列は持たないようにする
                messages[i] = message.length() > 0 ? message : null;
            }
        } catch (IOException e) {
        	e.printStackTrace();
            result = false;
        }

        return result;
    }

}
