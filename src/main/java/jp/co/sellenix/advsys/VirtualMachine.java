/*
 * Runs compiled script bytecode as a stack machine, and saves and restores that machine's state.
 * executeInstruction reads one opcode at programCounter from scriptData and pops its operands from
 * valueStack. It then stores into the integer, string or global variable arrays, evaluates an
 * operator, or passes the operands to an overridable hook whose boolean result decides whether
 * execution continues. enqueueScript and loadNextScript form a call/return pair over callStack,
 * and they pin suspended scripts in the static stateStore so their bytes stay cached until
 * released. writeSaveData writes the current script, the call-stack records and the variables
 * through a DataOutputStream. loadSaveData reads that layout back through the static entryTable,
 * then reloads each script from the cache or from FileLoader.
 */
package jp.co.sellenix.advsys;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import jp.co.sellenix.advsys.save.SysSaveData;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.io.BufferOutputStream;
import jp.co.sellenix.androidlib.io.FileLoader;
import jp.co.sellenix.androidlib.util.ByteUtils;
import jp.co.sellenix.androidlib.util.CacheData;
import jp.co.sellenix.androidlib.util.LogUtil;

/**
 * The package-private on* and is* methods below return true here and act as hooks. An override
 * decides what each command does, and its return value decides whether executeInstruction keeps
 * running.
 */
public class VirtualMachine {
    /**
     * Call setCacheSize rather than assigning this field directly, because only the setter
     * rebuilds stateStore with the new size.
     */
    public static int cacheSize = 22;
    /**
     * Static, so every VirtualMachine instance shares one script cache and one set of pins. It
     * starts out built by the no-argument constructor, not from cacheSize.
     */
    static private ScriptBufferBase stateStore = new ScriptBufferBase();
    /**
     * Sets how many call-stack records loadSaveData can restore, because readSaveVariables rejects
     * any saved count above entryTable.slots.length.
     */
    static private int entryCapacity = 16;
    /**
     * Static scratch table that readCurrentScriptInfo and readSaveVariables fill, and that
     * loadSaveData consumes and resets. It is shared by all instances.
     */
    static private SlotTable entryTable = new SlotTable(entryCapacity);
    /**
     * First string variable saved and restored when fileType is 4 or more.
     */
    private int pageBase = 1000;
    /**
     * Number of string variables saved when fileType is above 4. It also sizes the save block in
     * computeSaveSize.
     */
    private int pageCount = 8;

    /**
     * Does nothing when the size is unchanged. Otherwise it replaces the shared store, so anything
     * the old store cached or pinned through loadScript or enqueueScript is not carried over.
     */
    public static void setCacheSize(int cacheSize) {
        if (cacheSize != VirtualMachine.cacheSize) {
            VirtualMachine.cacheSize = cacheSize;
            // The old store is released, and collection is requested, before the new one is
            // allocated. System.gc() is only a request to the runtime.
            VirtualMachine.stateStore = null;
            System.gc();
            VirtualMachine.stateStore = new ScriptBufferBase(VirtualMachine.cacheSize);
        }
    }

    /**
     * Same pattern as setCacheSize. The new table's capacity bounds the call-stack depth that
     * loadSaveData will accept.
     */
    public static void setEntryCapacity(int capacity) {
        if (entryCapacity != capacity) {
            entryCapacity = capacity;
            entryTable = null;
            System.gc();

            entryTable = new SlotTable(entryCapacity);
        }

    }

    static protected ScriptBufferBase getStateStore() {
        return stateStore;
    }

    /**
     * Re-initialises the shared stateStore on every construction, which affects all other
     * instances. It then builds the reusable save stream and the decoder used for string literals.
     */
    protected VirtualMachine() {
        getStateStore().initialize();

        byteSink = new BufferOutputStream();
        DataOutputStream out = new DataOutputStream(byteSink);
        this.saveOut = out;

        // String literals in the script are decoded from MS932 bytes. The 1024-byte buffer limits
        // one literal to that many bytes.
        decoder = Charset.forName("MS932").newDecoder();
        byteBuffer = ByteBuffer.allocate(scriptBufferSize);
        pageBase = 1000;
    }

    public void setPageBase(int pageBase) {
        this.pageBase = pageBase;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Picks the data size from fileType, adds 2324 and rounds up to 256. For fileType 0, 16896 +
     * 2324 = 19220 becomes 19456. For fileType 2, 19988 becomes 20224. Above 4 with pageCount 8,
     * 18432 + 2324 = 20756 becomes 20992.
     */
    private int computeSaveSize(int fileType) {
        int dataSize;
        if (fileType <= 1) {
            dataSize = 16896;
        } else if (fileType <= 3) {
            dataSize = 17664;
        } else if (fileType <= 4) {
            dataSize = 18432;
        } else {
            dataSize = pageCount * 256 + 16384;
        }

        int totalSize = dataSize + 2324;
        // round up to a multiple of 256
        totalSize = (totalSize + 255) & ~255;
        return totalSize;
    }

    /**
     * Position of the next opcode in scriptData. executeInstruction reads there and advances it
     * with nextIndex. The jump and seek methods overwrite it.
     */
    protected int programCounter = 0;

    public final int getProgramCounter() {
        return programCounter;
    }

    /**
     * Converts the index to a position with scriptData.offsetOf and always returns true. That
     * return value becomes continueExecution for jump opcodes.
     */
    final protected boolean seekLabel(int newIndex) {
        programCounter = scriptData.offsetOf(newIndex);
        return true;
    }

    /**
     * Two-step lookup: scriptData.readIndex resolves labelIndex through the script's table, and
     * seekLabel then maps the result through offsetOf.
     */
    protected final boolean seekToIndex(int labelIndex) {
        int targetOffset = scriptData.readIndex(labelIndex);
        seekLabel(targetOffset);
        return true;
    }

    /**
     * Return half of the call mechanism. It takes an entry from callStack, reloads the script
     * saved in it and resumes at the saved programCounter. It returns false when the stack is
     * empty or the reload fails.
     */
    protected final boolean loadNextScript() {
        if (!callStack.isEmpty()) {
            PoolEntry nextEntry = callStack.acquire();
            // Drops the pin enqueueScript took while this script waited. loadScript pins the label
            // again as the running script.
            getStateStore().unpin(nextEntry.data.label);
            if (loadScript(nextEntry.data.label, nextEntry.data.size, nextEntry.data.data)) {
                // entry.arg holds the programCounter that enqueueScript recorded. Resetting the
                // entry afterwards lets the pool reuse it.
                programCounter = nextEntry.arg;
                nextEntry.reset();
                return true;
            }
        }

        return false;
    }

    /**
     * Loads a script and then jumps through its index table. When the load fails, no seek happens
     * and false is returned.
     */
    protected final boolean loadScriptAt(String scriptName, int size, byte[] data, int offset) {
        if (!loadScript(scriptName, size, data)) {
            return false;
        }
        return seekToIndex(offset);
    }

    final boolean seekChecked(int newIndex) {
        return seekLabel(newIndex);
    }

    /**
     * A zero condition takes the jump. Any other value falls through and returns true, so
     * execution continues either way.
     */
    final boolean seekIfZero(int newIndex, int condition) {
        return condition == 0 ? seekChecked(newIndex) : true;
    }

    /**
     * Executes exactly one instruction and returns whether the caller should keep stepping. A
     * false result comes from an out-of-range programCounter, a malformed operand or a hook that
     * returns false.
     */
    boolean executeInstruction() {

        boolean continueExecution = true;
        if (scriptData.inRange(programCounter)) {
            int opcodeOffset = programCounter;
            byte opcode = scriptData.byteAt(programCounter);
            // programCounter moves past the instruction before dispatch, so a jump or seek below
            // can overwrite it. Operands are read relative to opcodeOffset instead.
            programCounter = scriptData.nextIndex(programCounter);
            short length;

            switch (opcode) {
                // Pops three values: destination kind, then index, then value. A script therefore
                // pushes the value first and the destination kind last.
                case (byte) 0xa2: { // SET_VARIABLE
                    // Only the low byte of the destination kind selects the variable array.
                    byte dest = (byte) (valueStack.pop().intValue & 0xff);
                    int index = valueStack.pop().intValue;
                    switch (dest) {
                        case 3: // IVar
                            // For an index at or above the array length, the value is still
                            // popped, which keeps the stack balanced for the next instruction.
                            if (index < intVars.length)
                                intVars[index] = valueStack.pop().intValue;
                            else
                                valueStack.pop();
                            break;
                        case 4: //  SVar
                            if (index < stringVars.length)
                                stringVars[index] = valueStack.pop().stringValue;
                            else
                                valueStack.pop();
                            break;
                        // Global flags live in SysSaveData slots rather than in this machine. An
                        // index at or above their length is logged, and execution continues.
                        case 5: { //  GVar
                            int[] globalData = SysSaveData.getInstance().slots;
                            if (index >= globalData.length) {
                                valueStack.pop();
                                LogUtil.error("Globalフラグのインデックス範囲を超えています。");
                                break;
                            }
                            StackValue popValue = valueStack.pop();
                            // A non-integer value has already been popped, so it is dropped
                            // without storing, and execution continues.
                            if (popValue.type != ValueType.TYPE_INT) {
                                LogUtil.error("スタックに積まれているデータが数値ではありませんでした。グローバルフラグに格納することができません");
                                break;
                            }
                            globalData[index] = popValue.intValue;
                            break;
                        }
                        // An unknown destination kind halts execution. The index has been popped,
                        // but the value has not.
                        default:
                            continueExecution = false;
                            break;
                    }
                    break;
                }
                case (byte) 0xa3: // conditional jump
                    // Java evaluates arguments left to right, so the top of the stack is the jump
                    // target and the value below it is the condition. With 0 under 120, the
                    // machine seeks to offsetOf(120).
                    continueExecution = seekIfZero(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case (byte) 0xa4:
                    continueExecution = onCommandA4();
                    break;
                // Binary operators share executeOperator. 0xb7 is excluded because NOT takes one
                // operand. Execution continues whatever executeOperator returns.
                case (byte) 0xb0:
                case (byte) 0xb1:
                case (byte) 0xb2:
                case (byte) 0xb3:
                case (byte) 0xb4:
                case (byte) 0xb5:
                case (byte) 0xb6:
                case (byte) 0xb8:
                case (byte) 0xb9:
                case (byte) 0xba:
                case (byte) 0xbb:
                case (byte) 0xbc:
                case (byte) 0xbd:
                case (byte) 0xbe:
                case (byte) 0xbf: // operator
                    executeOperator(scriptData.data[opcodeOffset]);
                    break;
                case (byte) 0xb7: // logical NOT
                    // Any non-zero intValue becomes 0 and zero becomes 1. For example, 5 pushes 0.
                    valueStack.pushInt(valueStack.pop().intValue == 0 ? 1 : 0);
                    break;
                case (byte) 0xe0: // DEBUG_PRINT
                    LogUtil.info("[Script DebugPrint]" + valueStack.pop().stringValue);
                    break;
                case (byte) 0xF0: // PUSH
                    // A full stack is only logged. The push below is still attempted.
                    if (valueStack.isFull()) {
                        LogUtil.error("VirtualMachine::execScript : Stack Over Flow");
                    }
                    // The sub-opcode is the fourth byte of the instruction, and it selects what
                    // kind of value is pushed.
                    int pushSubopcode = (int) scriptData.data[opcodeOffset + 3];
                    switch (pushSubopcode) {
                        case 1: // Int
                            // An integer literal is read from the four bytes starting at
                            // opcodeOffset + 4 by ByteUtils.readInt.
                            opcodeOffset += 4;
                            valueStack.pushInt(ByteUtils.readInt(scriptData.data, opcodeOffset));
                            break;
                        case 2: // String
                            // For a string literal, a short length sits at opcodeOffset + 4 and
                            // the MS932 bytes start at opcodeOffset + 6.
                            length = ByteUtils.readShort(scriptData.data, opcodeOffset + 4);
                            CharBuffer result;
                            // The decoder and byteBuffer are reused for every literal, so both are
                            // reset here before the next bytes are copied in.
                            decoder.reset();
                            ((Buffer) byteBuffer).limit(byteBuffer.capacity());
                            ((Buffer) byteBuffer).clear();
                            try {
                                // A literal longer than the 1024-byte buffer, or one that reaches
                                // past the script data, fails here. The failure prints the buffer
                                // state and is rethrown as IndexOutOfBoundsException.
                                byteBuffer.put(scriptData.data, opcodeOffset + 6, length);
                            } catch (Exception e) {
                                System.out.println(" Pos[" + byteBuffer.position()
                                        + "] Limit[" + byteBuffer.limit()
                                        + "] Cap[" + byteBuffer.capacity()
                                        + "] [" + scriptData.label + "][" + scriptData.data.length + "byte] "
                                        + "pc[" + opcodeOffset
                                        + "] Len[" + length + "]");
                                e.printStackTrace();
                                throw new IndexOutOfBoundsException();
                            }
                            ((Buffer) byteBuffer).flip();
                            try {
                                result = decoder.decode(byteBuffer);
                                valueStack.pushString(result.toString());
                            } catch (CharacterCodingException e) {
                                // Bytes that are not valid MS932 push an empty string instead of
                                // stopping execution.
                                valueStack.pushString("");
                            }
                            break;
                        // The variable index comes from the stack, not from the instruction. A
                        // non-integer index halts, and an index at or above intVars.length pushes
                        // 0.
                        case 3: // IVar
                            StackValue ivarIndex = valueStack.pop();
                            if (ivarIndex.type == ValueType.TYPE_INT) {
                                if (ivarIndex.intValue < intVars.length) {
                                    valueStack.pushInt(intVars[ivarIndex.intValue]);
                                } else {
                                    valueStack.pushInt(0);
                                }
                            } else {
                                continueExecution = false;
                                break;
                            }
                            break;
                        case 4: // SVar
                            StackValue svarIndex = valueStack.pop();
                            if (svarIndex.type == ValueType.TYPE_INT) {
                                if (svarIndex.intValue < stringVars.length) {
                                    // Unset string variables hold null and are read as "".
                                    valueStack.pushString(stringVars[svarIndex.intValue] == null ? "" : stringVars[svarIndex.intValue]);
                                } else {
                                    valueStack.pushString("");
                                }
                            } else {
                                continueExecution = false;
                                break;
                            }
                            break;
                        // A global index at or above the slot count pushes 0 and halts. Writing
                        // with SET_VARIABLE only logs for the same case.
                        case 5: // GVar
                            StackValue indexValue = valueStack.pop();
                            if (indexValue.type == ValueType.TYPE_INT) {
                                int i = indexValue.intValue;
                                int[] globalData = SysSaveData.getInstance().slots;
                                if (i >= globalData.length) {
                                    valueStack.pushInt(0);
                                    LogUtil.error("Globalフラグのインデックス範囲を超えています。");
                                    continueExecution = false;
                                    break;
                                }
                                valueStack.pushInt(globalData[i]);
                            } else {
                                continueExecution = false;
                                break;
                            }
                            break;
                        default:
                            continueExecution = false;
                            break;

                    }
                    break;
                case (byte) 0xf1:
                    // The operand for 0xf1 is the int starting at opcodeOffset + 3.
                    opcodeOffset += 3;
                    continueExecution = onCommandF1(ByteUtils.readInt(scriptData.data, opcodeOffset));
                    break;
                // The return value of onCommand01 is not used, so this opcode never stops
                // execution.
                case 1:
                    onCommand01(valueStack.pop().stringValue);
                    break;
                case 2:
                    // The leftmost parameter always receives the top of the stack, because
                    // arguments are evaluated left to right. Scripts therefore push these operands
                    // in reverse order.
                    onCommand02(valueStack.pop().stringValue, valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 7:
                    continueExecution = onStringArg(valueStack.pop().stringValue);
                    break;
                case 8:
                    continueExecution = onStringOnly(valueStack.pop().stringValue);
                    break;
                case 9:
                    continueExecution = onStringInt(valueStack.pop().stringValue, valueStack.pop().intValue);
                    break;
                case 0x0a:
                    continueExecution = onCommand0A();
                    break;
                case 0x0b:
                    continueExecution = onCommand0B(valueStack.pop().intValue);
                    break;
                case 0x0c:
                    continueExecution = onCommand0C(valueStack.pop().intValue);
                    break;
                case 0x0d: // seekChecked
                    continueExecution = seekChecked(valueStack.pop().intValue);
                    break;
                case 0x0e:
                    continueExecution = onCommand0E(valueStack.pop().stringValue, valueStack.pop().intValue);
                    break;
                case 0x0f:
                    continueExecution = onCommand0F(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x10:
                    // The second popped integer is rebased by scriptData.tableOffset before it
                    // reaches the hook, as the choice targets below are.
                    continueExecution = onCommand10(valueStack.pop().intValue,
                            valueStack.pop().intValue + scriptData.tableOffset,
                            valueStack.pop().stringValue,
                            valueStack.pop().stringValue);
                    break;
                case 0x11: // isSaveAllowed
                    continueExecution = isSaveAllowed();
                    break;
                case 0x12: // isLoadAllowedUi
                    continueExecution = isLoadAllowedUi();
                    break;
                case 0x14:
                    continueExecution = onCommand14(valueStack.pop().intValue);
                    break;
                case 0x15: // isEffectAllowed
                    continueExecution = isEffectAllowed(valueStack.pop().intValue);
                    break;
                case 0x16:
                    continueExecution = onCommand16();
                    break;
                case 0x17: // isTransitionAllowed
                    continueExecution = isTransitionAllowed(valueStack.pop().intValue);
                    break;
                case 0x18:
                    continueExecution = onCommand18(valueStack.pop().intValue);
                    break;
                case 0x19: // isMenuAllowed
                    continueExecution = isMenuAllowed();
                    break;
                // After the three header values, each entry pops a target, a text and an option
                // value. With entryCount 2, six more values are popped, in entry order.
                case 0x1e: { // choice list with values
                    int choiceParam = valueStack.pop().intValue;
                    int defaultSelection = valueStack.pop().intValue;
                    int entryCount = valueStack.pop().intValue;
                    // A count of zero or less pops no entries, skips the hook and lets execution
                    // continue.
                    if (entryCount > 0) {
                        int[] hintData = new int[entryCount];
                        String[] textData = new String[entryCount];
                        int[] optionData = new int[entryCount];
                        for (int ix = 0; ix < entryCount; ix++) {
                            hintData[ix] = valueStack.pop().intValue + scriptData.tableOffset;
                            textData[ix] = valueStack.pop().stringValue;

                            optionData[ix] = valueStack.pop().intValue;

                        }
                        // The debug listing only logs. It does not change what the hook receives.
                        if (EngineCore.debugMode) {
                            LogUtil.debug("=== ADV 選択肢 [" + entryCount + "個]===");
                            LogUtil.debug("初期選択位置 = " + defaultSelection);
                            for (int iz = 0; iz < entryCount; iz++)
                                LogUtil.debug("[" + hintData[iz] + "] " + textData[iz]);
                        }
                        continueExecution = onChoiceListWithValues(choiceParam, defaultSelection, entryCount, hintData, textData, optionData);
                    }
                    break;
                }
                // Same header as 0x1e, but each entry pops only a target and a text.
                case 0x1f: { // choice list
                    int choiceParam = valueStack.pop().intValue;
                    int defaultSelection = valueStack.pop().intValue;
                    int entryCount = valueStack.pop().intValue;

                    if (entryCount > 0) {
                        int[] targets = new int[entryCount];
                        String[] texts = new String[entryCount];

                        for (int ix = 0; ix < entryCount; ix++) {
                            targets[ix] = valueStack.pop().intValue + scriptData.tableOffset;
                            texts[ix] = valueStack.pop().stringValue;

                        }
                        if (EngineCore.debugMode) {
                            LogUtil.debug("=== ADV 選択肢 [" + entryCount + "個]===");
                            LogUtil.debug("初期選択位置 = " + defaultSelection);
                            for (int ix = 0; ix < entryCount; ix++)
                                LogUtil.debug("[" + targets[ix] + "] " + texts[ix]);
                        }
                        continueExecution = onChoiceList(choiceParam, defaultSelection, entryCount, targets, texts);
                    }
                    break;
                }
                case 0x20: // onIntString
                    continueExecution = onIntString(valueStack.pop().intValue,
                            valueStack.pop().stringValue);
                    break;
                case 0x21:
                    continueExecution = onCommand21(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x23:
                    continueExecution = onCommand23(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x24:
                    continueExecution = onCommand24(valueStack.pop().intValue);
                    break;
                case 0x25:
                    continueExecution = onCommand25(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x26:
                    // The return value of onCommand26 is ignored, so this opcode always continues.
                    onCommand26(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x30: // onStringIntInt
                    continueExecution = onStringIntInt(valueStack.pop().stringValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x31:
                    continueExecution = onCommand31(valueStack.pop().intValue);
                    break;
                case 0x32:
                    continueExecution = onCommand32(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x38: // onNamedInt
                    continueExecution = onNamedInt(valueStack.pop().intValue,
                            valueStack.pop().stringValue,
                            valueStack.pop().intValue);
                    break;
                case 0x39:
                    continueExecution = onCommand39(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x3a:
                    continueExecution = onCommand3A(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x3b:
                    continueExecution = onCommand3B(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x40:
                    continueExecution = onCommand40(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x41:
                    continueExecution = onCommand41(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x42:
                    continueExecution = onCommand42(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                case 0x44:
                    continueExecution = onCommand44(valueStack.pop().stringValue, valueStack.pop().intValue);
                    break;
                case 0x49:
                    continueExecution = onCommand49(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x4a:
                    continueExecution = onCommand4A(valueStack.pop().intValue,
                            valueStack.pop().intValue,
                            valueStack.pop().intValue);
                    break;
                case 0x4b:
                    continueExecution = onCommand4B(valueStack.pop().intValue, valueStack.pop().intValue);
                    break;
                // Operands are popped as result index, text to search, text to find, then start
                // position.
                case 0x50: // FIND_STRING
                    continueExecution = findStringIndex(valueStack.pop().intValue,
                            valueStack.pop().stringValue,
                            valueStack.pop().stringValue,
                            valueStack.pop().intValue);
                    break;
                case 0x51: // STRING_LENGTH
                    continueExecution = storeStringLength(valueStack.pop().intValue,
                            valueStack.pop().stringValue);
                    break;
                case 0x52: { // GET_SYSTEM_STRING
                    int stringType = valueStack.pop().intValue;
                    int stringIndex = valueStack.pop().intValue;
                    // An out-of-range string variable index is logged, and execution continues
                    // without storing anything.
                    if (stringIndex < 0 || stringIndex >= stringVars.length) {
                        LogUtil.error("GET_SYSTEM_STRINGの第２引数。文字列変数のインデックスが範囲外です[" + stringIndex + "]");
                        break;
                    }

                    final String gameTitle = SysSaveData.getInstance().getTitle();
                    final String sceneTitle = SysSaveData.getInstance().getSubtitle();
                    // Type 0 copies the title from SysSaveData and type 1 copies the subtitle. Any
                    // other type is logged, and nothing is stored.
                    if (stringType == 0) {
                        stringVars[stringIndex] = new String(gameTitle);
                    } else if (stringType == 1) {
                        stringVars[stringIndex] = new String(sceneTitle);
                    } else {
                        LogUtil.error("GET_SYSTEM_STRINGの第１引数。システム文字列のインデックスが不正です["
                                + stringType + "]");
                        break;
                    }
                    break;
                }
                // An unhandled opcode is logged by name and hex, together with the stack depth.
                // continueExecution stays true, so the interpreter moves on with the stack
                // unchanged.
                default:
                    LogUtil.error("VirtualMachine::execScript : " + OpcodeNames.opcodeName(opcode)
                            + " was not Processed.[("
                            + Integer.toHexString(opcode & 0xff) + ")" + "]");
                    LogUtil.error("stack size " + valueStack.size());
            }
        } else {
            continueExecution = false;
        }
        return continueExecution;
    }

    /**
     * Default command hook. The operands have already been popped by executeInstruction, and
     * returning true keeps the interpreter running.
     */
    boolean onCommand0A() {
        return true;
    }

    boolean onCommandA4() {
        return true;
    }

    boolean onCommand16() {
        return true;
    }

    boolean onCommand0B(int value) {
        return true;
    }

    boolean onCommand0C(int value) {
        return true;
    }

    boolean onCommand14(int value) {
        return true;
    }

    boolean onCommand18(int value) {
        return true;
    }

    boolean onCommand24(int value) {
        return true;
    }

    boolean onCommand31(int value) {
        return true;
    }

    boolean onCommandF1(int value) {
        return true;
    }

    boolean onCommand0F(int first, int second) {
        return true;
    }

    boolean onCommand23(int first, int second) {
        return true;
    }

    boolean onCommand32(int first, int second) {
        return true;
    }

    boolean onCommand39(int first, int second) {
        return true;
    }

    boolean onCommand3B(int first, int second) {
        return true;
    }

    boolean onCommand41(int first, int second) {
        return true;
    }

    boolean onCommand42(int first, int second) {
        return true;
    }

    boolean onCommand4B(int first, int second) {
        return true;
    }

    boolean onCommand21(int first, int second, int third) {
        return true;
    }

    boolean onCommand3A(int first, int second, int third) {
        return true;
    }

    boolean onCommand40(int first, int second, int third) {
        return true;
    }

    boolean onCommand49(int first, int second, int third) {
        return true;
    }

    boolean onCommand4A(int first, int second, int third) {
        return true;
    }

    /**
     * The targets arrive already rebased by scriptData.tableOffset. numberElements equals the
     * length of both arrays.
     */
    boolean onChoiceList(int choiceParam, int defaultSelection, int numberElements, int[] numbers, String[] strings) {
        return true;
    }

    boolean onChoiceListWithValues(int choiceParam, int defaultSelection, int entryCount, int[] hintData, String[] textData, int[] optionData) {
        return true;
    }

    boolean onCommand10(int value, int target, String first, String second) {
        return true;
    }

    boolean onCommand01(String text) {
        return true;
    }

    boolean onCommand02(String text, int first, int second) {
        return true;
    }

    boolean onCommand0E(String text, int value) {
        return true;
    }

    boolean onCommand44(String text, int value) {
        return true;
    }

    boolean onCommand25(int p1, int p2, int p3, int p4, int p5, int p6) {
        return true;
    }

    boolean onCommand26(int p1, int p2, int p3, int p4, int p5, int p6) {
        return true;
    }

    boolean onStringInt(String stringValue, int intValue) {
        return true;
    }

    boolean onIntString(int intValue, String stringValue) {
        return true;
    }

    boolean onStringIntInt(String stringValue,
                           int intValue1,
                           int intValue2) {
        return true;
    }

    /**
     * String.indexOf stores -1 when toFind is absent. A negative start position is treated as 0.
     */
    final boolean findStringIndex(int indexIntoIntArray, String whereIn, String toFind, int atWhatPos) {
        int index = whereIn.indexOf(toFind, atWhatPos);
        intVars[indexIntoIntArray] = index;
        return true;
    }

    /**
     * Stores the length in UTF-16 code units of whatCare into intVars at the index taken from the
     * stack.
     */
    final boolean storeStringLength(int toCareAboutIndex, String whatCare) {
        intVars[toCareAboutIndex] = whatCare.length();
        return true;
    }


    /**
     * An override that returns false from any of these is-checks halts executeInstruction.
     */
    boolean isEffectAllowed(int value) {
        return true;
    }

    boolean isSaveAllowed() {
        return true;
    }

    boolean isLoadAllowedUi() {
        return true;
    }

    boolean isMenuAllowed() {
        return true;
    }

    boolean isTransitionAllowed(int value) {
        return true;
    }

    /**
     * Needs at least two operands. It pops both to read their types and pushes them back in the
     * original order, so the typed operator below can pop right then left.
     */
    private boolean executeOperator(byte opcode) {
        boolean result = true;
        if (valueStack.size() < 2) {
            result = false;
            return result;
        }
        StackValue v1 = valueStack.pop();
        StackValue v2 = valueStack.pop();
        ValueType type = v1.type;
        ValueType type2 = v2.type;
        valueStack.push(v2);
        valueStack.push(v1);

        // Operands of different types are both handled as strings. This turns arithmetic on mixed
        // types into concatenation or text comparison.
        if (type != type2) {
            result = executeMixedOperator(opcode);
        } else {
            switch (type) {
                case TYPE_INT:
                    result = executeIntOperator(opcode);
                    break;
                case TYPE_STRING:
                    result = executeStringOperator(opcode);
                    break;
                default:
                    // For a type other than int or string, the operands stay on the stack and
                    // nothing is pushed.
                    LogUtil.error("VirtualMachine: 知らない演算子 [" + type + "]");
                    break;
            }
        }
        return result;

    }

    /**
     * Converts both operands to decimal text, keeping their order. For example, int 3 and string
     * "a" with ADD push "3a". Int 10 compared with "9" using GT compares "10" to "9" as text and
     * pushes 0.
     */
    private boolean executeMixedOperator(byte operator) {
        StackValue vTop = valueStack.pop();
        StackValue vLow = valueStack.pop();

        if (vLow.type == ValueType.TYPE_STRING) {
            valueStack.pushString(vLow.stringValue);
        } else {
            valueStack.pushString(Integer.toString(vLow.intValue));
        }

        if (vTop.type == ValueType.TYPE_STRING) {
            valueStack.pushString(vTop.stringValue);
        } else {
            valueStack.pushString(Integer.toString(vTop.intValue));
        }

        return executeStringOperator(operator);
    }

    /**
     * The top of the stack is the right operand. Pushing 7 then 2 and applying SUB pushes 5.
     * Integer overflow wraps as in Java int arithmetic.
     */
    private boolean executeIntOperator(byte operator) {
        int result = 0;
        int right = valueStack.pop().intValue;
        int left = valueStack.pop().intValue;

        switch (operator) {
            case (byte) 0xb0: //OPCODE_OPERATOR_ADD:
                result = left + right;
                break;
            case (byte) 0xb1: //OPCODE_OPERATOR_SUB:
                result = left - right;
                break;
            case (byte) 0xb2: //OPCODE_OPERATOR_MUL:
                result = left * right;
                break;
            case (byte) 0xb3: //OPCODE_OPERATOR_DIV:
                // Division and modulo by zero push 0 instead of throwing. Other divisions truncate
                // toward zero, so -7 / 2 gives -3 and -7 % 2 gives -1.
                result = right != 0 ? left / right : 0;
                break;
            case (byte) 0xb4: //OPCODE_OPERATOR_MOD:
                result = right != 0 ? left % right : 0;
                break;
            case (byte) 0xb5: //OPCODE_OPERATOR_BITWISE_AND:
                result = left & right;
                break;
            case (byte) 0xb6: //OPCODE_OPERATOR_BITWISE_OR:
                result = left | right;
                break;
            case (byte) 0xb8: //OPCODE_OPERATOR_COMPARE:
                if (left == right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xb9: //OPCODE_OPERATOR_NE:
                if (left != right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xba: //OPCODE_OPERATOR_GE:
                if (left >= right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xbb: //OPCODE_OPERATOR_LE:
                if (left <= right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xbc: //OPCODE_OPERATOR_GT:
                if (left > right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xbd: //OPCODE_OPERATOR_LT:
                if (left < right) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xbe: //OPCODE_OPERATOR_LOGICAL_AND:
                if (left != 0 && right != 0) {
                    result = 1;
                } else {
                    result = 0;
                }
                break;
            case (byte) 0xbf: //OPCODE_OPERATOR_LOGICAL_OR:
                if (left == 0 && right == 0) {
                    result = 0;
                } else {
                    result = 1;
                }
                break;
        }

        valueStack.pushInt(result);
        return true;
    }

    /**
     * ADD concatenates. The comparisons push 1 or 0 after lower-casing both sides.
     */
    private boolean executeStringOperator(byte operator) {
        boolean result = true;
        int compare = 0;

        String right = valueStack.pop().stringValue;
        String left = valueStack.pop().stringValue;

        if (operator == (byte) 0xb0) {
            valueStack.pushString(left + right);
        } else {
            // compareTo orders by UTF-16 code units, so "10" sorts before "9", and "ABC" equals
            // "abc" after lower-casing.
            boolean equal = left.toLowerCase().equals(right.toLowerCase());
            int collate = left.toLowerCase().compareTo(right.toLowerCase());
            switch (operator) {
                case (byte) 0xb8: //OPCODE_OPERATOR_COMPARE
                    if (equal) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                case (byte) 0xb9: //OPCODE_OPERATOR_NE
                    if (!equal) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                case (byte) 0xba: //OPCODE_OPERATOR_GE
                    if (collate >= 0) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                case (byte) 0xbb: //OPCODE_OPERATOR_LE
                    if (collate <= 0) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                case (byte) 0xbc: //OPCODE_OPERATOR_GT
                    if (collate > 0) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                case (byte) 0xbd: //OPCODE_OPERATOR_LT
                    if (collate < 0) {
                        compare = 1;
                    } else {
                        compare = 0;
                    }
                    break;
                // Operators that have no string meaning push 0 and return false. That false
                // reaches executeOperator only, and executeInstruction continues.
                default:
                    result = false;
                    break;
            }

            valueStack.pushInt(compare);
        }
        return result;
    }

    boolean onStringOnly(String string) {
        return true;
    }

    boolean onNamedInt(int iv, String name, int v) {
        return true;
    }

    boolean onStringArg(String name) {
        return true;
    }

    /**
     * Holds at most 128 operands. A PUSH on a full stack is logged by executeInstruction.
     */
    private ValueStack valueStack = new ValueStack(128);
    /**
     * Saved call frames for enqueueScript. Its capacity of 16 matches the default entryCapacity
     * used when a save is loaded.
     */
    private ObjectPool callStack = new ObjectPool(16);
    protected ChunkReader scriptData = new ChunkReader();
    /**
     * The save code writes and reads exactly 4096 ints, so changing this length changes the save
     * layout.
     */
    protected int[] intVars = new int[4096];
    /**
     * The string ranges written by writeSaveData index into this array, so pageBase + pageCount -
     * 1 must stay below 1024.
     */
    protected String[] stringVars = new String[1024];

    public final String getFileName() {
        return scriptData.label != null ? scriptData.label : "nofile";
    }

    /**
     * Resets variables, stack and call frames but keeps the loaded script, then always reports
     * success.
     */
    public boolean restart() {
        resetState();
        return true;
    }

    /**
     * Releases the call frames and the current script's pin first, then clears the reader and
     * empties the whole shared cache.
     */
    public void clearState() {
        flushCallStack();
        loadScript(null, 0, null);
        scriptData.clear();
        getStateStore().clear();
    }

    /**
     * programCounter goes back to offsetOf(0) of the still-loaded script. All integer variables
     * become 0 and all string variables become null.
     */
    public void resetState() {
        programCounter = scriptData.offsetOf(0);
        valueStack.clear();

        int count = intVars.length;
        for (int i = 0; i < count; i++) intVars[i] = 0;

        count = stringVars.length;
        for (int i = 0; i < count; i++) stringVars[i] = null;
        flushCallStack();
    }

    /**
     * Unpins the outgoing script, then caches and pins the incoming one. A null label or null data
     * skips caching, and scriptData.load still receives the arguments.
     */
    public final boolean loadScript(String label, int size, byte[] data) {
        if (scriptData.label != null) {
            getStateStore().unpin(scriptData.label);
        }
        if (label != null && data != null) {
            ScriptBufferBase store = getStateStore();
            store.put(label, data, size);
            store.pin(label);
        }
        return scriptData.load(label, size, data);
    }

    /**
     * Call half of the call mechanism. It saves the current script and programCounter on
     * callStack, then loads the new script and jumps through its index table.
     */
    protected final boolean enqueueScript(String label, int size, byte[] data, int index) {
        if (callStack.isFull() || !callStack.add(scriptData, programCounter)) {
            return false;
        }

        // The pin is taken before loadScript unpins the outgoing label, so the suspended script
        // keeps a pin until loadNextScript or flushCallStack releases it.
        getStateStore().pin(scriptData.label);
        if (!loadScript(label, size, data)) {
            return false;
        }
        return seekToIndex(index);
    }

    private BufferOutputStream byteSink;
    private DataOutputStream saveOut;
    private CharsetDecoder decoder = null;
    private final static int scriptBufferSize = 1024;
    private ByteBuffer byteBuffer = null;
    private CharBuffer charBuffer = null;

    /**
     * With null fileData, it only returns the block size from computeSaveSize. Otherwise it writes
     * the state and returns 0. Layout: size, occupied, current label, indexOffset, programCounter,
     * frame count, each frame's label, indexOffset and resume position, then 4096 ints and the
     * string range.
     */
    public int writeSaveData(int occupied, int fileType, byte[] fileData, int fileSize) {
        int totalSize = computeSaveSize(fileType);
        if (fileData == null) {
            return totalSize;
        }
        // readSaveData starts its stream at offset fileSize of the same array, so both sides agree
        // on where this block begins.
        byteSink.setBufferAt(fileData, fileSize);
        DataOutputStream out = this.saveOut;
        try {
            out.writeInt(totalSize);
            out.writeInt(occupied);

            String bodyLabel = scriptData.label == null ? "" : scriptData.label;
            out.writeUTF(bodyLabel);
            out.writeInt(scriptData.indexOffset);
            out.writeInt(getProgramCounter());

            // Frames are written in pool order, and loadSaveData replays them in that order.
            int stackDepth = callStack.count;
            out.writeInt(stackDepth);
            for (int i = 0; i < stackDepth; i++) {
                String currentLabel = callStack.pool[i].data.label;
                int pos = callStack.pool[i].data.indexOffset;
                int offset = callStack.pool[i].arg;
                currentLabel = (currentLabel == null) ? "" : currentLabel;
                out.writeUTF(currentLabel);
                out.writeInt(pos);
                out.writeInt(offset);
            }
            for (int i = 0; i < 4096; i++) {
                out.writeInt(intVars[i]);
            }

            int endVarIndex;
            int startVarIndex;
            // This must match the ranges in loadSaveData exactly. fileType 0 or 1 saves strings
            // 1000 to 1002, 2 or 3 saves 1000 to 1004, 4 saves eight from pageBase, and higher
            // types save pageCount from pageBase.
            if (fileType <= 1) {
                startVarIndex = 1000;
                endVarIndex = 1002;
            } else if (fileType <= 3) {
                startVarIndex = 1000;
                endVarIndex = 1004;
            } else if (fileType <= 4) {
                startVarIndex = this.pageBase;
                endVarIndex = startVarIndex + 8 - 1;
            } else {
                startVarIndex = this.pageBase;
                endVarIndex = startVarIndex + this.pageCount - 1;
            }

            for (int k = startVarIndex; k <= endVarIndex; k++) {
                if (stringVars[k] != null) {
                    // Strings longer than 128 characters are logged but still written in full.
                    // writeUTF throws an IOException only above 65535 encoded bytes.
                    if (stringVars[k].length() > 128)
                        LogUtil.error("文字列変数バッファサイズオーバー [" + stringVars[k].length() + "/ 128]");
                    out.writeUTF(stringVars[k]);
                } else
                    out.writeUTF("");
            }
        } catch (IOException e) {
            LogUtil.error("VirtualMachine WriteSaveData:" + e.getMessage() + "\n" + e.getStackTrace());
        }
        // The sizing result is returned only when fileData is null. After writing, the caller gets
        // 0.
        totalSize = 0;
        return totalSize;
    }

    /**
     * Reads one integer variable from a save block without changing this machine.
     * Integer.MAX_VALUE signals null data, an index of 4096 or more, a negative index or a read
     * error.
     */
    protected int readSaveData(int fileType, byte[] fileData, int fileSize, int varIndex) {
        int header;
        if (fileData != null) {
            ByteArrayInputStream in = new ByteArrayInputStream(fileData, fileSize, fileData.length - fileSize);
            DataInputStream dataIn = new DataInputStream(in);
            try {
                // Skips the size and occupied header ints. The two calls below then skip the
                // current-script record and the frame records.
                dataIn.readInt();
                dataIn.readInt();
                readCurrentScriptInfo(dataIn, fileType, true);
                readSaveVariables(dataIn, fileType, true);
                // The loop reads ints 0 through varIndex, so the last value kept is
                // intVars[varIndex] from the save. For varIndex 2, three ints are read and the
                // third is returned.
                if (4096 > varIndex) {
                    header = Integer.MAX_VALUE;

                    for (int i = 0; i < varIndex + 1; i++) {
                        header = dataIn.readInt();
                    }
                } else {
                    header = Integer.MAX_VALUE;
                    LogUtil.error("ローカルフラグの指定がオーバーしてます。[" + varIndex + " / "
                            + 4096 + "]");
                }
            } catch (IOException e) {
                e.getStackTrace();
                header = Integer.MAX_VALUE;
            }
        } else {
            header = Integer.MAX_VALUE;
        }
        return header;
    }

    /**
     * Despite its name, reads the call-frame records: a count, then a label and two ints for each.
     * In skip mode the values are discarded, and otherwise they fill entryTable.slots.
     */
    protected void readSaveVariables(DataInputStream saveInput, int flags, boolean onlyAdvanceInput) throws IOException {
        if (saveInput != null) {
            int count = saveInput.readInt();
            if (onlyAdvanceInput == true) {
                for (int i = 0; i < count; i++) {
                    saveInput.readUTF();
                    saveInput.readInt();
                    saveInput.readInt();
                }
            } else {
                // A count outside 0 to slots.length throws, which makes loadSaveData fail without
                // touching entryTable.
                if (count < 0 || count > entryTable.slots.length) {
                    throw new IOException("entry count out of range [" + count + " / " + entryTable.slots.length + "]");
                }
                entryTable.count = count;
                for (int i = 0; i < count; i++) {
                    String label = saveInput.readUTF();
                    int tableOffset = saveInput.readInt();
                    int offset = saveInput.readInt();

                    Slot entry = entryTable.slots[i];
                    entry.label = label;
                    entry.start = tableOffset;
                    entry.length = offset;
                }
            }
        }
    }

    /**
     * Reads the running script's label, indexOffset and programCounter. When not skipping, they go
     * into entryTable.current, with start holding the indexOffset and length holding the
     * programCounter.
     */
    protected void readCurrentScriptInfo(DataInputStream saveInput, int flags, boolean onlyAdvanceInput) throws IOException {
        if (saveInput != null) {
            String label = saveInput.readUTF();
            int tableOffset = saveInput.readInt();
            int offset = saveInput.readInt();

            if (onlyAdvanceInput == false) {
                SlotTable currentEntry = entryTable;
                currentEntry.current.label = label;
                currentEntry.current.start = tableOffset;
                currentEntry.current.length = offset;
            }

        }
    }

    /**
     * Restores a save written by writeSaveData, starting at storedFileHeaderLen. It returns false
     * on a read error, a missing script or a position outside the reloaded script. Variables are
     * already overwritten when such a failure is found.
     */
    protected boolean loadSaveData(int flags, byte[] fileData, int storedFileHeaderLen) {
        entryTable.reset();

        SlotTable entries = entryTable;
        ByteArrayInputStream bufferIn = new ByteArrayInputStream(fileData,
                storedFileHeaderLen,
                fileData.length - storedFileHeaderLen);
        DataInputStream dataIn = new DataInputStream(bufferIn);
        boolean result = true;

        int startLimit;
        int endLimit;

        try {
            dataIn.readInt();
            // The second header int, written from writeSaveData's occupied argument, is kept as pc
            // and later passed to scriptData.findMarker.
            int pc = dataIn.readInt();

            readCurrentScriptInfo(dataIn, flags, false);
            readSaveVariables(dataIn, flags, false);
            for (int i = 0; i < 4096; i++) {
                intVars[i] = dataIn.readInt();
            }

            // Must mirror the ranges in writeSaveData, or the string reads fall out of step with
            // the saved data.
            if (flags <= 1) {
                startLimit = 1000;
                endLimit = 1002;
            } else if (flags <= 3) {
                startLimit = 1000;
                endLimit = 1004;
            } else if (flags <= 4) {
                startLimit = this.pageBase;
                endLimit = startLimit + 8 - 1;
            } else {
                startLimit = this.pageBase;
                endLimit = startLimit + this.pageCount - 1;
            }

            for (int i = startLimit; i <= endLimit; i++) {
                try {
                    stringVars[i] = dataIn.readUTF();
                    // An empty string becomes null, mirroring writeSaveData, which writes "" for a
                    // null variable.
                    if (stringVars[i].length() <= 0) {
                        stringVars[i] = null;
                    }
                } catch (final IOException e) {
                    stringVars[i] = null;
                }
            }

            // Unloads the current script and releases every frame, so the rebuild below starts
            // from an empty call stack.
            loadScript(null, 0, null);
            flushCallStack();

            final int entryCount = entries.count;
            Slot entry = null;
            // Frames are replayed in saved order. The first is loaded directly, and each later one
            // goes through enqueueScript, which pushes the previous script with the programCounter
            // set from its record.
            for (int i = 0; i < entryCount; i++) {
                entry = entries.slots[i];
                CacheData cacheData = getStateStore().getData(entry.label);
                byte[] data;
                if (cacheData != null) {
                    data = cacheData.bytes;
                } else {
                    data = FileLoader.read(entry.label);
                }
                if (data != null) {
                    if (i == 0) {
                        loadScript(entry.label, data.length, data);
                    } else {
                        enqueueScript(entry.label, data.length, data, 0);
                    }
                    // A changed indexOffset means the script file differs from the one saved. It
                    // is logged only, and loading continues.
                    if (scriptData.indexOffset != entry.start) {
                        LogUtil.error("セーブ時点のスクリプトと、現在のスクリプトが異なっています["
                                + entry.label
                                + "]");
                    }
                    programCounter = entry.length;
                } else {
                    result = false;
                    LogUtil.error("Load Script FAILED[" + entry.label + "]");
                    // One missing script stops the frame replay and marks failure, but the current
                    // script is still attempted below.
                    break;
                }
            }

            entry = entries.current;
            CacheData selectedData = getStateStore().getData(entry.label);
            byte[] bytes;
            if (selectedData != null) {
                bytes = selectedData.bytes;
            } else {
                bytes = FileLoader.read(entry.label);
            }
            if (bytes != null) {
                // With no saved frames, the current script is loaded directly instead of being
                // pushed over an earlier one.
                if (entries.count <= 0) {
                    loadScript(entry.label, bytes.length, bytes);
                } else {
                    enqueueScript(entry.label, bytes.length, bytes, 0);
                }
                // The resume position comes from findMarker on the saved pc, then steps one
                // instruction forward with nextIndex.
                programCounter = scriptData.findMarker(pc);
                programCounter = scriptData.nextIndex(programCounter);
                if (!scriptData.inRange(programCounter)) {
                    result = false;
                    LogUtil.error("セーブデータが破損している可能性があります。");
                }
            } else {
                result = false;
                LogUtil.error("Load Script FAILED[" + entry.label + "]");
            }

            // Clears the shared scratch table so the next load starts empty.
            entries.reset();
        } catch (final IOException e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Releases each pending frame, unpinning its label so the cache may evict it, until callStack
     * is empty.
     */
    private void flushCallStack() {
        PoolEntry entry;
        while (!callStack.isEmpty()) {
            entry = callStack.acquire();
            getStateStore().unpin(entry.data.label);
            entry.reset();
        }
    }

    /**
     * Clears the decoder and buffers when the object is collected. Any Throwable from the
     * superclass finalizer is swallowed.
     */
    @Override
    protected void finalize() {
        if (decoder != null) {
            decoder.reset();
        }
        decoder = null;

        if (byteBuffer != null) {
            ((Buffer) byteBuffer).clear();
        }
        byteBuffer = null;
        if (charBuffer != null) {
            ((Buffer) charBuffer).clear();
        }
        charBuffer = null;
        try {
            super.finalize();
        } catch (Throwable e) {

        }
    }

    /**
     * Default readiness hook, which always reports true.
     */
    protected boolean isReady() {
        return true;
    }
}
