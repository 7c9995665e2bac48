/*
 * Holds one save slot's details and moves its title and description to and from a stream as two
 * modified-UTF-8 strings, with an empty string standing for null in both directions. A new slot
 * starts empty. read fills the slot and marks it loaded; reset clears every field except the slot
 * number and file name; copyFrom copies another slot's contents.
 */
package jp.co.sellenix.advsys.backup;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Date;

public class SaveSlot implements Serializable {
        public int slotNumber = -1;
        public boolean loaded = false;
        public String title = null;
        public String description = null;
        public Date savedDate = null;
        public String fileName = null;
        public byte thumbnail[] = null;

        public SaveSlot(int num) {
            this.slotNumber = num;
            // The file name is fixed once from the slot number, and reset leaves it unchanged.
            this.fileName = SaveDataManager.pngPath(this.slotNumber);
            reset();
        }

        public void reset() {
            loaded = false;
            title = null;
            description = null;
            savedDate = null;
            thumbnail = null;
        }

        public void copyFrom(SaveSlot slot) {
            if (slot != null) {
                reset();
                this.loaded = slot.loaded;
                this.title = slot.title == null ? null : new String(slot.title);
                this.description = slot.description == null ? null : new String(slot.description);
                // The date is cloned so each slot has its own copy, but the thumbnail array is
                // shared, so a change to its bytes shows in both slots.
                this.savedDate = slot.savedDate == null ? null : (Date) slot.savedDate.clone();
                this.thumbnail = slot.thumbnail;
            }
        }

        public boolean read(InputStream in) {
            boolean isSuccess = true;
            DataInputStream dataIn = new DataInputStream(in);
            try {
                // Clearing first leaves loaded false on any failure, though a failure while
                // reading the description keeps the title already read.
                reset();
                title = dataIn.readUTF();
                // Turns the empty string that write stores for a null title back into null.
                if (title.length() <= 0) {
                    title = null;
                }
                description = dataIn.readUTF();
                if (description.length() <= 0) {
                    description = null;
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                isSuccess = false;
            }
            if (isSuccess) {
                loaded = true;
            }
            return isSuccess;
        }

        public boolean write(OutputStream out) {
            boolean isSuccess = false;
            // A null stream gives false and nothing is written.
            if (out != null) {
                isSuccess = true;
                DataOutputStream dataOut = new DataOutputStream(out);
                try {
                    dataOut.writeUTF(title == null ? "" : title);
                    dataOut.writeUTF(description == null ? "" : description);
                    // Flushes through the wrapper without closing the caller's stream.
                    dataOut.flush();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    isSuccess = false;
                }
            }
            return isSuccess;
        }
    }
