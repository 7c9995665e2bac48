/*
 * Holds a set of system setting values and moves them to and from a fixed 1024-byte block through
 * DataOutputStream and DataInputStream. Writer and reader use the same field order, so any added
 * field must go into both at the same place. Reading clamps the 0..255 fields and replaces
 * out-of-range styles with defaults, and a read error restores all defaults. A SaveDataListener is
 * told when defaults are applied, and apply passes settings to the sound manager and font cache.
 */
package jp.co.sellenix.advsys.save;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.util.BitArray;
import jp.co.sellenix.androidlib.util.LogUtil;

public class SaveData {
    public int stateA;
    public int stateB;
    public int alphaLevel;
    public int stateD;

    public static final int[] COLOR_WHITE = {255, 255, 255};
    public static final int[] COLOR_ORANGE = {255, 181, 86};

    public boolean flagOne;
    public boolean flagTwo;
    public boolean flagThree;
    public boolean flagFour;
    public int messageSpeed;
    public int bgmVolume;
    public int seVolume;
    public int tintRed;
    public int tintGreen;
    public int tintBlue;
    public int tintAlpha;
    public int shadowRed;
    public int shadowGreen;
    public boolean autoMode;
    /**
     * Fixed 26-bit array written as its raw bytes; reading fills the same byte array in place, so
     * its size must match on both sides.
     */
    public BitArray screenshotBuffer = new BitArray(26);
    public int windowStyle;
    public int speedLevel;
    public int speedValue;
    public int waitTime;
    public int autoWaitTime;
    public int fontChoice;
    public String customFontPath;
    public int cursorStyle;
    public int skipState;

    /**
     * True only after a complete read; resetToDefaults clears it, and setListener uses it to
     * decide whether to notify at once.
     */
    private boolean loaded = false;
    private SaveDataListener listener = null;
    /**
     * Snapshot used by saveToBuffer and loadFromBuffer.
     */
    private byte[] buffer = null;

    SaveData() {
        // Passing null writes nothing and only returns the block size, 1024, which sizes the
        // buffer before the defaults are captured into it.
        buffer = new byte[serialize((byte[])null)];

        resetToDefaults();
        saveToBuffer();
    };

    /**
     * Maps level 0..3 to 50, 35, 20 and 0; any other level falls back to level 1's value, 35.
     */
    public int levelToSpeed(int level) {
        int speed;

        switch (level) {
            case 0:
                speed = 50;
                break;
            case 2:
                speed = 20;
                break;
            case 3:
                speed = 0;
                break;
            case 1:
            default:
                speed = 35;
                break;
        }

        return speed;
    }

    public int serialize(byte[] buffer) {
        return serializeAt(buffer, 0);
    }

    // always reports the fixed buffer size, even when nothing was written
    public int serializeAt(byte[] buffer, int position) {
        // Fixed block size, returned whether or not the write succeeded; the layout must fit
        // within it from position.
        int dataSize = 1024;

        if (buffer != null) {
            BufferOutputStream bufferStream = new BufferOutputStream();
            bufferStream.setBufferAt(buffer, position);
            DataOutputStream stream = new DataOutputStream(bufferStream);

            do {
                try {
                    // header, skipped on read
                    stream.writeInt(1024);

                    // Field order here is the block layout and must match deserializeAt read for
                    // read.
                    stream.writeBoolean(flagOne);
                    stream.writeBoolean(flagTwo);
                    stream.writeBoolean(flagThree);
                    stream.writeBoolean(flagFour);
                    stream.writeInt(messageSpeed);
                    stream.writeInt(bgmVolume);
                    stream.writeInt(seVolume);
                    stream.writeInt(tintRed);
                    stream.writeInt(tintGreen);
                    stream.writeInt(tintBlue);
                    stream.writeInt(tintAlpha);
                    stream.writeInt(shadowRed);
                    stream.writeInt(shadowGreen);
                    stream.writeBoolean(autoMode);
                    stream.write(screenshotBuffer.getBytes());
                    stream.writeInt(windowStyle);
                    stream.writeInt(speedLevel);
                    stream.writeInt(speedValue);
                    stream.writeInt(waitTime);
                    stream.writeInt(autoWaitTime);
                    stream.writeInt(fontChoice);
                    // A null path is stored as the empty string, which deserializeAt turns back
                    // into null.
                    stream.writeUTF((customFontPath == null) ? "" : customFontPath);
                    stream.writeInt(cursorStyle);
                    stream.writeInt(skipState);

                    stream.writeInt(stateA);
                    stream.writeInt(stateB);
                    stream.writeInt(alphaLevel);
                    stream.writeInt(stateD);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Leaves the loop after a write error; the finally block still flushes and
                    // closes.
                    break;
                } finally {
                    if (stream != null) {
                        try {
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (bufferStream != null) {
                        try {
                            bufferStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } while (false);
        }

        return dataSize;
    }

    public void resetToDefaults() {
        // Marks the values as not read from storage, so a later setListener notifies again.
        loaded = false;

        flagOne = false;
        flagTwo = false;
        flagThree = false;
        flagFour = false;
        messageSpeed = 255;
        bgmVolume = 0;
        seVolume = 0;
        tintRed = 255;
        tintGreen = 51;
        tintBlue = 76;
        tintAlpha = 102;
        shadowRed = 229;
        shadowGreen = 229;
        autoMode = true;
        screenshotBuffer.fill(true);
        windowStyle = 0;
        speedLevel = 1;
        // Level 1 yields 35, keeping speedValue in step with speedLevel.
        speedValue = levelToSpeed(speedLevel);
        waitTime = 140;
        autoWaitTime = 300;
        fontChoice = 0;
        customFontPath = null;
        cursorStyle = 1;
        skipState = 0;

        stateA = 0;
        stateB = 0;
        alphaLevel = 128;
        stateD = 0;

        // The constructor runs this before any listener exists, so only later resets notify.
        if (listener != null) listener.onChanged(this);

        return;
    }

    /**
     * Attaching a listener to values not yet read from storage sends it the current values and
     * refreshes at once; after a successful read it is only stored.
     */
    public void setListener(SaveDataListener listener) {
        this.listener = listener;

        if (!loaded && this.listener != null) {
            this.listener.onChanged(this);
            refreshDisplay();
        }

        return;
    }

    public void saveToBuffer() {
        serialize(buffer);
    }

    public boolean deserialize(byte[] buffer) {
        return deserializeAt(buffer, 0);
    }

    // always reports success; on a read error the defaults are restored
    public boolean deserializeAt(byte[] datas, int position) {
        boolean success = true;
        boolean suspicion = false;
        // Reads from position to the end of the array.
        ByteArrayInputStream stream = new ByteArrayInputStream(datas, position, datas.length - position);
        DataInputStream dataStream = new DataInputStream(stream);

        try {
            do {
                // Header written by serializeAt; its value is not checked.
                dataStream.readInt();

                flagOne = dataStream.readBoolean();
                flagTwo = dataStream.readBoolean();
                flagThree = dataStream.readBoolean();
                flagFour = dataStream.readBoolean();
                messageSpeed = dataStream.readInt();
                bgmVolume = dataStream.readInt();
                seVolume = dataStream.readInt();
                tintRed = dataStream.readInt();
                tintGreen = dataStream.readInt();
                tintBlue = dataStream.readInt();
                tintAlpha = dataStream.readInt();
                shadowRed = dataStream.readInt();
                shadowGreen = dataStream.readInt();

                // Clamps each 0..255 field, e.g. 300 becomes 255 and -5 becomes 0, without marking
                // the data as suspect.
                if (tintRed < 0) tintRed = 0;
                if (tintRed > 255) tintRed = 255;
                if (tintGreen < 0) tintGreen = 0;
                if (tintGreen > 255) tintGreen = 255;
                if (tintBlue < 0) tintBlue = 0;
                if (tintBlue > 255) tintBlue = 255;
                if (tintAlpha < 0) tintAlpha = 0;
                if (tintAlpha > 255) tintAlpha = 255;
                if (shadowRed < 0) shadowRed = 0;
                if (shadowRed > 255) shadowRed = 255;
                if (shadowGreen < 0) shadowGreen = 0;
                if (shadowGreen > 255) shadowGreen = 255;

                autoMode = dataStream.readBoolean();
                dataStream.read(screenshotBuffer.getBytes());
                windowStyle = dataStream.readInt();
                speedLevel = dataStream.readInt();
                speedValue = dataStream.readInt();
                waitTime = dataStream.readInt();
                autoWaitTime = dataStream.readInt();
                // windowStyle must be 0 or 1; other values fall back to 0 and mark the data as
                // suspect.
                if (windowStyle < 0 || windowStyle > 1) {
                    windowStyle = 0;
                    suspicion = true;
                }
                // An out-of-range level resets to 1 and recomputes speedValue as 35; a valid level
                // keeps the stored speedValue as read.
                if (speedLevel < 0 || speedLevel > 3) {
                    speedLevel = 1;
                    speedValue = levelToSpeed(speedLevel);
                    suspicion = true;
                }

                fontChoice = dataStream.readInt();
                customFontPath = dataStream.readUTF();
                // An empty string means no custom path, mirroring how null is written.
                if (customFontPath.length() <= 0) customFontPath = null;
                // A cursor style outside 0..2 is replaced by 1 and marks the data as suspect.
                cursorStyle = dataStream.readInt();
                // only 0..2 are valid
                if ((cursorStyle < 0) || ((cursorStyle > 2) && (cursorStyle <= 10)) || (cursorStyle > 10)) {
                    cursorStyle = 1;
                    suspicion = true;
                }

                skipState = dataStream.readInt();
                stateA = dataStream.readInt();
                stateB = dataStream.readInt();
                alphaLevel = dataStream.readInt();
                stateD = dataStream.readInt();

                // Reached only when every field was read; a short block throws EOFException, an
                // IOException, before this point.
                loaded = true;
            } while (false);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read may leave some fields from the block; resetting overwrites all of them
            // and notifies the listener.
            resetToDefaults();
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Suspect data is logged only in debug mode; the corrected values are kept either way.
        if (suspicion && EngineCore.debugMode) {
            LogUtil.error("システムセーブデータ読み込み時、データが壊れている可能性がありました。");
        }

        return success;
    }

    /**
     * Restores the values captured by the last saveToBuffer, or the defaults captured by the
     * constructor.
     */
    public void loadFromBuffer() {
        deserialize(buffer);
    }

    /**
     * Flags the sound volume as changed, then selects the font.
     */
    public void apply() {
        refreshDisplay();
        validateFont();

        return;
    }

    public void validateFont() {
        // Index 0 is null, passed to setFont as is; 1 and 2 are fixed paths under sdRootPath; 3 is
        // customFontPath, which may be null.
        String[] fontPaths = new String[]{
            null,
            EngineCore.sdRootPath + "fonts/ipag.ttf",
            EngineCore.sdRootPath + "fonts/ipam.ttf",
            customFontPath
        };

        // An out-of-range choice such as 4 or -1 becomes 0 before indexing.
        if (fontChoice < 0 || fontChoice >= fontPaths.length) fontChoice = 0;
        if (!EngineCore.fontCache.setFont(fontPaths[fontChoice])) {
            EngineCore.fontCache.setFont(null);
            // Only the custom choice 3 is reset to 0 after a failure; choices 1 and 2 keep their
            // index while the null font is in use.
            if (fontChoice >= 3) fontChoice = 0;
        }

        return;
    }

    /**
     * Only marks the sound manager's volume as needing an update.
     */
    public void refreshDisplay() {
        EngineCore.soundManager.markVolumeDirty();

        return;
    }
}
