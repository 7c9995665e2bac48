/*
 * Maps asset paths to slot indices and per-image offsets through CRC checksums. A single shared
 * instance holds a fixed list of image and music paths, and load() must run first. It builds one
 * FileEntry with offsets for every name except the last 39, then a hash table holding the entry
 * hashes followed by the hash of every name. Until load() succeeds, ready stays false and the
 * lookups return their defaults. getFlagId, getLowerBound and getUpperBound hash the given path
 * the same way and scan the table in order, returning the first match's slot index or the matched
 * entry's X or Y offset.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.advsys.flag.FlagBase;
import jp.co.sellenix.androidlib.util.Crc32;
import jp.co.sellenix.androidlib.util.LogUtil;

public class FileList extends FlagBase {
	/**
	 * Created eagerly when the class loads; with the constructor protected, outside code normally
	 * goes through this field, so callers share one loaded state.
	 */
	public static final FileList instance = new FileList();
	/**
	 * Set only at the end of a successful load(); every lookup checks it first, so calls made
	 * earlier return 0 or -1 instead of reading null arrays.
	 */
	private boolean ready = false;
	/**
	 * Laid out as the entry hashes at slots 0 to entries.length-1, then the hash of each fileNames
	 * element at entries.length plus its index, so each image name appears twice.
	 */
	private long[] hashes = null;
	/**
	 * Off by default; when set, load() rejects any hash already present in the table.
	 */
	private boolean checkDuplicates = false;
	/**
	 * One entry per name except the last 39, in fileNames order, so entry i describes
	 * fileNames[i]; it is built once and kept even if hashing later fails.
	 */
	public FileEntry[] entries = null;
	
	/**
	 * Order matters: a name's index here is its slot in hashes and so its flag id, and load()
	 * assumes the final 39 elements are the music files that get no offset entry.
	 */
	private String[] fileNames = {
			"cg/yum018a.png",
			"cg/yum018b.png",
			"cg/yum005a.png",
			"cg/yum005b.png",
			"cg/yum007a.png",
			"cg/yum007b.png",
			"cg/yum007c.png",
			"cg/yum006a.png",
			"cg/yum008a.png",
			"cg/yum021a.png",
			"cg/p_yum001a.png",
			"cg/p_yum001b.png",
			"cg/yum009a.png",
			"cg/yum009b.png",
			"cg/yum009c.png",
			"cg/yum010a.png",
			"cg/yum010b.png",
			"cg/yum010c.png",
			"cg/yum010d.png",
			"cg/yum010e.png",
			"cg/yum011a.png",
			"cg/yum012a.png",
			"cg/yum013b3.png",
			"cg/yum013b2.png",
			"cg/yum013b.png",
			"cg/yum013a.png",
			"cg/yum014a2.png",
			"cg/yum014a.png",
			"cg/yum014b.png",
			"cg/yum014c.png",
			"cg/p_yum004a.png",
			"cg/p_yum004b.png",
			"cg/p_yum002a2.png",
			"cg/p_yum002b.png",
			"cg/yum015a.png",
			"cg/yum015b.png",
			"cg/yum015c.png",
			"cg/yum015d.png",
			"cg/yum015e.png",
			"cg/yum015f.png",
			"cg/p_yum003a.png",
			"cg/p_yum003b.png",
			"cg/yum016a.png",
			"cg/yum017a.png",
			"cg/yum017b.png",
			"cg/sdyum001a_cg.png",
			"cg/sdyum001b_cg.png",
			"cg/sdyum001c_cg.png",
			"cg/sdyum001d_cg.png",
			"cg/sdyum001e_cg.png",
			"cg/sdyum001f_cg.png",
			"cg/sdyum002a_cg.png",
			"cg/sdyum002b_cg.png",
			"cg/sdyum002c_cg.png",
			"cg/sdyum002d_cg.png",
			"cg/sdyum002e_cg.png",
			"cg/sdyum002f_cg.png",
			"cg/sdyum003a_cg.png",
			"cg/sdyum003b_cg.png",
			"cg/sdyum004a_cg.png",
			"cg/sdyum004b_cg.png",
			"cg/sdyum005a_cg.png",
			"cg/sdyum005b_cg.png",
			"cg/sdyum005c_cg.png",
			"cg/sdyum005d_cg.png",
			"cg/sdyum005e_cg.png",
			"cg/sdyum006_cg01.png",
			"cg/sdyum006_cg02.png",
			"cg/sdyum006_cg03.png",
			"cg/sdyum006_cg04.png",
			"cg/sdyum006_cg05.png",
			"cg/sdyum006_cg06.png",
			"cg/sdyum006_cg07.png",
			"cg/sdyum006_cg08.png",
			"cg/sdyum006_cg09.png",
			"cg/ama004a.png",
			"cg/ama005a.png",
			"cg/ama005b.png",
			"cg/ama005c.png",
			"cg/ama006a.png",
			"cg/ama006b.png",
			"cg/ama006c.png",
			"cg/ama007a.png",
			"cg/ama007b.png",
			"cg/ama007c.png",
			"cg/ama007d.png",
			"cg/p_ama001a.png",
			"cg/p_ama001b.png",
			"cg/p_ama001c.png",
			"cg/p_ama002a.png",
			"cg/p_ama003a.png",
			"cg/p_ama003b.png",
			"cg/p_ama003c.png",
			"cg/p_ama003e.png",
			"cg/p_ama003d.png",
			"cg/ama008a.png",
			"cg/p_ama005a.png",
			"cg/p_ama005b.png",
			"cg/p_ama006a.png",
			"cg/p_ama006b.png",
			"cg/p_ama006e.png",
			"cg/p_ama006d.png",
			"cg/p_ama007c.png",
			"cg/p_ama007b.png",
			"cg/p_ama007c2.png",
			"cg/p_ama007a2.png",
			"cg/p_ama008a.png",
			"cg/ama013a.png",
			"cg/ama013b.png",
			"cg/ama014a.png",
			"cg/ama015a.png",
			"cg/ama015b.png",
			"cg/ama015c.png",
			"cg/ama015d.png",
			"cg/ama016a.png",
			"cg/sdama001a_cg.png",
			"cg/sdama003a_cg.png",
			"cg/sdama003b_cg.png",
			"cg/sdama003c_cg.png",
			"cg/sdama003d_cg.png",
			"cg/sdama002n_cg.png",
			"cg/sdama002o_cg.png",
			"cg/sdama002p_cg.png",
			"cg/sdama002q_cg.png",
			"cg/sdama002a_cg.png",
			"cg/sdama002b_cg.png",
			"cg/sdama002r_cg.png",
			"cg/sdama002d_cg.png",
			"cg/sdama002f_cg.png",
			"cg/sdama002e_cg.png",
			"cg/sdama002g_cg.png",
			"cg/sdama002h_cg.png",
			"cg/sdama002i_cg.png",
			"cg/sdama002j_cg.png",
			"cg/sdama002k_cg.png",
			"cg/sdama002l_cg.png",
			"cg/sdama002m_cg.png",
			"cg/sdama002s_cg.png",
			"cg/sdama102a_cg.png",
			"cg/sdama102b_cg.png",
			"cg/sdama102c_cg.png",
			"cg/sdama102d_cg.png",
			"cg/sdama102e_cg.png",
			"cg/mic001a.png",
			"cg/mic001b.png",
			"cg/mic001c.png",
			"cg/mic002a.png",
			"cg/mic002b.png",
			"cg/mic002c.png",
			"cg/mic003a.png",
			"cg/mic003b.png",
			"cg/p_mic001a.png",
			"cg/p_mic001b.png",
			"cg/p_mic001c.png",
			"cg/mic004a.png",
			"cg/mic004b.png",
			"cg/mic005a.png",
			"cg/mic005b.png",
			"cg/mic005c.png",
			"cg/mic005d.png",
			"cg/mic019a.png",
			"cg/mic006a.png",
			"cg/mic006b.png",
			"cg/p_mic007a.png",
			"cg/p_mic007b.png",
			"cg/p_mic002a.png",
			"cg/p_mic002b.png",
			"cg/mic010a.png",
			"cg/mic010b.png",
			"cg/mic010c.png",
			"cg/mic010d.png",
			"cg/mic011a.png",
			"cg/mic011b.png",
			"cg/mic012a.png",
			"cg/mic012b.png",
			"cg/mic012c.png",
			"cg/p_mic003a.png",
			"cg/p_mic003b.png",
			"cg/p_mic003c.png",
			"cg/mic016a.png",
			"cg/mic016b.png",
			"cg/mic017a.png",
			"cg/mic017b.png",
			"cg/mic017c.png",
			"cg/mic018a.png",
			"cg/mic018b.png",
			"cg/sdmic001a_cg.png",
			"cg/sdmic002a_cg.png",
			"cg/sdmic002b_cg.png",
			"cg/sdmic002c_cg.png",
			"cg/sdmic002d_cg.png",
			"cg/sdmic004a_cg.png",
			"cg/sdmic004b_cg.png",
			"cg/sdmic004c_cg.png",
			"cg/sdmic003a_cg.png",
			"cg/mak001a.png",
			"cg/mak001b.png",
			"cg/mak003a.png",
			"cg/mak003b.png",
			"cg/mak003c.png",
			"cg/mak003d.png",
			"cg/mak003e.png",
			"cg/mak002a.png",
			"cg/mak010a.png",
			"cg/mak010b.png",
			"cg/mak010c.png",
			"cg/mak010d.png",
			"cg/mak008a.png",
			"cg/mak008b.png",
			"cg/mak009a.png",
			"cg/mak011a.png",
			"cg/mak012a.png",
			"cg/mak012b.png",
			"cg/mak004a.png",
			"cg/mak004b.png",
			"cg/p_mak001a.png",
			"cg/mak013a.png",
			"cg/mak013b.png",
			"cg/mak013c.png",
			"cg/mak013d.png",
			"cg/mak013e.png",
			"cg/mak013f.png",
			"cg/mak013g.png",
			"cg/mak013h.png",
			"cg/mak013i.png",
			"cg/mak014a.png",
			"cg/mak014b.png",
			"cg/mak017a.png",
			"cg/mak017c.png",
			"cg/mak017b.png",
			"cg/mak017d.png",
			"cg/mak017e.png",
			"cg/mak017f.png",
			"cg/mak018a.png",
			"cg/mak018b.png",
			"cg/mak018c.png",
			"cg/mak018d.png",
			"cg/mak018e.png",
			"cg/mak019a.png",
			"cg/mak020a.png",
			"cg/mak020b.png",
			"cg/mak020c.png",
			"cg/sdmak001a_cg.png",
			"cg/sdmak001b_cg.png",
			"cg/sdmak001c_cg.png",
			"cg/sdmak001d_cg.png",
			"cg/sdmak001e_cg.png",
			"cg/sdmak001f_cg.png",
			"cg/sdmak001g_cg.png",
			"cg/sdmak001h_cg.png",
			"cg/sdmak002a_cg.png",
			"cg/sdmak002b_cg.png",
			"cg/sdmak002c_cg.png",
			"cg/sdmak002d_cg.png",
			"cg/sdmak002e_cg.png",
			"cg/sdmak002f_cg.png",
			"cg/sdmak002g_cg.png",
			"cg/sdmak002h_cg.png",
			"cg/sdmak002i_cg.png",
			"cg/sdmak002j_cg.png",
			"cg/sdmak002k_cg.png",
			"cg/sdmak003a_cg.png",
			"cg/sdmak003b_cg.png",
			"cg/sdmak003c_cg.png",
			"cg/sdmak003d_cg.png",
			"cg/sdmak003e_cg.png",
			"cg/sdmak004_cg01.png",
			"cg/sdmak004_cg02.png",
			"cg/sdmak004_cg03.png",
			"cg/sdmak004_cg04.png",
			"cg/sdmak004_cg05.png",
			"cg/sdmak004_cg06.png",
			"cg/sdmak004_cg07.png",
			"cg/sdmak004_cg08.png",
			"cg/sdmak004_cg09.png",
			"cg/sdmak004_cg10.png",
			"cg/sdmak004_cg11.png",
			"cg/sdmak004_cg12.png",
			"cg/sdmak004_cg13.png",
			"cg/sdmak005a_cg.png",
			"cg/sac001a.png",
			"cg/sac001b.png",
			"cg/sac002a.png",
			"cg/sac002b.png",
			"cg/sac009a.png",
			"cg/sac009b.png",
			"cg/p_sac001a.png",
			"cg/p_sac001b.png",
			"cg/p_sac001c.png",
			"cg/sac010a.png",
			"cg/sac010b.png",
			"cg/sac011a.png",
			"cg/sac011b.png",
			"cg/sac011c.png",
			"cg/sac012c_y.png",
			"cg/sac012a_y.png",
			"cg/sac012a.png",
			"cg/sac012b.png",
			"cg/sac012c.png",
			"cg/sac012b.png",
			"cg/sac012c_s.png",
			"cg/sac013a.png",
			"cg/sac013b.png",
			"cg/sac014a.png",
			"cg/sac014b.png",
			"cg/sac014c.png",
			"cg/sac004a.png",
			"cg/p_sac002a.png",
			"cg/p_sac002b.png",
			"cg/p_sac002c.png",
			"cg/sac015a.png",
			"cg/sac022a.png",
			"cg/sac016a.png",
			"cg/sac016b.png",
			"cg/sac016c.png",
			"cg/sac016d.png",
			"cg/sac005a.png",
			"cg/sac005b.png",
			"cg/p_sac003a.png",
			"cg/p_sac003b.png",
			"cg/p_sac003c.png",
			"cg/p_sac003d.png",
			"cg/p_sac003e.png",
			"cg/sac017a.png",
			"cg/sac018a.png",
			"cg/sac018b.png",
			"cg/sac018c.png",
			"cg/sac019a.png",
			"cg/sac021a.png",
			"cg/sac021b.png",
			"cg/sac020a.png",
			"cg/sac023a.png",
			"cg/sdsac001a_cg.png",
			"cg/sdsac002a_cg.png",
			"cg/sdsac002b_cg.png",
			"cg/sdsac002c_cg.png",
			"cg/sdsac002d_cg.png",
			"cg/sdsac002e_cg.png",
			"cg/sdsac002f_cg.png",
			"cg/sdsac003a_cg.png",
			"cg/sdsac003b_cg.png",
			"cg/sdsac003c_cg.png",
			"cg/sdsac003d_cg.png",
			"cg/sdsac004a_cg.png",
			"cg/sdsac004b_cg.png",
			"cg/sdsac004c_cg.png",
			"cg/sdsac004d_cg.png",
			"cg/sdsac004e_cg.png",
			"cg/sdsac004f_cg.png",
			"cg/sdsac004g_cg.png",
			"cg/sdsac005a_cg.png",
			"cg/sdsac005b_cg.png",
			"cg/sdsac005c_cg.png",
			"cg/sdsac005d_cg.png",
			"cg/sdsac005e_cg.png",
			"cg/sdsac005f_cg.png",
			"cg/sdsac005g_cg.png",
			"cg/sdsac008a_cg.png",
			"cg/sdsac008b_cg.png",
			"cg/sdsac008c_cg.png",
			"cg/sdsac008d_cg.png",
			"cg/sdsac008e_cg.png",
			"cg/sdsac008f_cg.png",
			"cg/sdsac008g_cg.png",
			"cg/sdsac008h_cg.png",
			"cg/sdsac007a_cg.png",
			"cg/sdsac007b_cg.png",
			"cg/sdsac007c_cg.png",
			"cg/sdsac007d_cg.png",
			"cg/sdsac007e_cg.png",
			"cg/sdsac007f_cg.png",
			"cg/sdsac007g_cg.png",
			"cg/sdsac007h_cg.png",
			"cg/sdsac007i_cg.png",
			"cg/sdsac007j_cg.png",
			"cg/sdsac007k_cg.png",
			"cg/sdsac007l_cg.png",
			"cg/sdsac006a_cg.png",
			"cg/sdsac006b_cg.png",
			"cg/sdsac006c_cg.png",
			"cg/sdsac006d_cg.png",
			"cg/sdsac006e_cg.png",
			"cg/p_yuj001a.png",
			"cg/oth003a.png",
			"cg/oth003b.png",
			"cg/oth001a.png",
			"cg/oth002a.png",
			"cg/sdop001a_cg.png",
			"cg/sdop001b_cg.png",
			"cg/sdoth003a_cg.png",
			"cg/sdoth001a_cg.png",
			"cg/sdoth001b_cg.png",
			"cg/sdoth001c_cg.png",
			"cg/sdoth001d_cg.png",
			"cg/sdoth001f_cg.png",
			"cg/sdoth001g_cg.png",
			"cg/sdoth001i_cg.png",
			"cg/sdoth001h_cg.png",
			"cg/sdoth002a_cg.png",
			"cg/sdoth002b_cg.png",
			"cg/sdoth002c_cg.png",
			"cg/sdoth002d_cg.png",
			"cg/sdoth002f_cg.png",
			"cg/sdoth002e_cg.png",
			"cg/sdoth002g_cg.png",
			"cg/sdoth002h_cg.png",
			"cg/sdoth002i_cg.png",
			"cg/sdoth004a_cg.png",
			"cg/sdoth004b_cg.png",
			"cg/sdoth004c_cg.png",
			"cg/sdoth004d_cg.png",
			"cg/sdoth004e_cg.png",
			"cg/sdoth004f_cg.png",
			"cg/sdoth005a_cg.png",
			"cg/sdoth005b_cg.png",
			"cg/sdoth005c_cg.png",
			"cg/sdoth006a_cg.png",
			"cg/sdoth006b_cg.png",
			"cg/sdoth006c_cg.png",
			"cg/sdoth006d_cg.png",
			"cg/sdoth006e_cg.png",
			"cg/sdoth006f_cg.png",
			"bgm/BGM01.ogg",
			"bgm/BGM02.ogg",
			"bgm/BGM03.ogg",
			"bgm/BGM04.ogg",
			"bgm/BGM05.ogg",
			"bgm/BGM06.ogg",
			"bgm/BGM07.ogg",
			"bgm/BGM08.ogg",
			"bgm/BGM09.ogg",
			"bgm/BGM10.ogg",
			"bgm/BGM11.ogg",
			"bgm/BGM12.ogg",
			"bgm/BGM13.ogg",
			"bgm/BGM14.ogg",
			"bgm/BGM15.ogg",
			"bgm/BGM16.ogg",
			"bgm/BGM17.ogg",
			"bgm/BGM18.ogg",
			"bgm/BGM19.ogg",
			"bgm/BGM20.ogg",
			"bgm/BGM21.ogg",
			"bgm/BGM22.ogg",
			"bgm/BGM23.ogg",
			"bgm/BGM24.ogg",
			"bgm/BGM25.ogg",
			"bgm/BGM26.ogg",
			"bgm/BGM27.ogg",
			"bgm/BGM28.ogg",
			"bgm/BGM29.ogg",
			"bgm/BGM30.ogg",
			"bgm/BGM31.ogg",
			"bgm/BGM32.ogg",
			"bgm/BGM33.ogg",
			"bgm/BGM34.ogg",
			"bgm/BGM35.ogg",
			"bgm/BGM36.ogg",
			"bgm/BGM37.ogg",
			"bgm/BGM38.ogg",
			"bgm/BGM39.ogg"
	};

	protected FileList() {}

	/**
	 * Reports no path as available, whatever has been loaded.
	 */
	@Override
	public boolean isAvailable(String path) {
		return false;
	}

	/**
	 * Returns the X offset of the first entry whose hash matches path, or 0 when nothing matches
	 * or load() has not succeeded. Only entry slots are scanned, so a music path yields 0, and an
	 * image given no explicit offsets yields the default -27.
	 */
	@Override
	public int getLowerBound(String path) {
		int bound = 0;
		if (ready) {
			// Hashed with the same call and 255L argument used in load(), so equal paths give
			// equal values.
			long hash = Crc32.checksum(path, 255L);
			int count = entries.length;
			for (int i = 0; i < count; ++i) {
				if (hashes[i] == hash) {
					bound = entries[i].offsetX;
					break;
				}
			}
		}
		return bound;
	}

	/**
	 * Same lookup as getLowerBound but returns offsetY; with the short constructor that is 0, and
	 * any value below -120 was raised to -120 when the entry was built.
	 */
	@Override
	public int getUpperBound(String path) {
		int bound = 0;
		if (ready) {
			long hash = Crc32.checksum(path, 255L);
			int count = entries.length;
			for (int i = 0; i < count; ++i) {
				if (hashes[i] == hash) {
					bound = entries[i].offsetY;
					break;
				}
			}
		}
		return bound;
	}

	/**
	 * Returns the index of the first slot equal to the path's hash, or -1 if none matches or
	 * nothing is loaded. Because entry hashes come first, an image path returns its own index in
	 * fileNames; a music path can only match in the second half, so the first music name gets 2 ×
	 * entries.length and each later one one more.
	 */
	@Override
	public int getFlagId(String path) {
		int flagId = -1;
		if (ready) {
			// Unlike the bound lookups this scans the whole table, which is why music paths
			// receive an id at all.
			int count = hashes.length;
			long hash = Crc32.checksum(path, 255L);
			for (int i = 0; i < count; ++i) {
				if (hash == hashes[i]) {
					flagId = i;
					break;
				}
			}
		}
		return flagId;
	}

	/**
	 * Builds the entries and hash table once and returns true; later calls return true at once. If
	 * the duplicate check finds a match it logs and returns false with ready still false, so a
	 * later call retries.
	 */
	public boolean load() {
		boolean success = false;
		if (ready) {
			success = true;
		} else {
			int staticCount = fileNames.length;
			// Skipped on a retry, so the existing entries and any offsets changed on them survive.
			if (entries == null) {
				// the last 39 names (BGM) get no offset entry
				entries = new FileEntry[staticCount - 39];
				for (int i = 0; i < entries.length; ++i) {
					// These two images get offsets 0,0; every other entry takes the FileEntry
					// defaults of X -27 and Y 0.
					if (fileNames[i] == "cg/mak001a.png" || fileNames[i] == "cg/mak001b.png") {
						entries[i] = new FileEntry(this, fileNames[i], 0, 0, true);
					} else {
						entries[i] = new FileEntry(this, fileNames[i]);
					}
				}
			}
			int dynamicCount = entries.length;
			// Table size is one slot per entry plus one per name; for example 100 names with 39
			// music files give 61 entries and 161 slots.
			int totalCount = dynamicCount + fileNames.length;
			// With no entries the table is not built and load() returns false, leaving every
			// lookup at its default.
			if (dynamicCount > 0) {
				hashes = new long[totalCount];
				for (int i = 0; i < dynamicCount; ++i) {
					long hash = Crc32.checksum(entries[i].path, 255L);
					// The scan covers every slot of the table; a match logs the index, hash and
					// path and abandons loading.
					if (checkDuplicates) {
						for (int j = 0; j < totalCount; ++j) {
							if (hashes[j] == hash) {
								LogUtil.error("FileListClannad:" + i + " ファイルが重複(Offset)[0x" + Long.toHexString(hash) + " ," + entries[i].path + "]");
								return success;
							}
						}
					}
					hashes[i] = hash;
				}
				// Second pass appends every name, music included, after the entries, so slot
				// dynamicCount + i holds the hash of fileNames[i].
				for (int i = 0; i < staticCount; ++i) {
					long hash = Crc32.checksum(fileNames[i], 255L);
					if (checkDuplicates) {
						for (int j = 0; j < totalCount; ++j) {
							if (hashes[j] == hash) {
								LogUtil.error("FileListClannad:" + i + " ファイルが重複[0x" + Long.toHexString(hash) + " ," + fileNames[i] + "]");
								return success;
							}
						}
					}
					hashes[dynamicCount + i] = hash;
				}
				// Set only after both passes complete, so lookups never see a partly filled table.
				ready = true;
				success = true;
			}
		}
		return success;
	}
}
