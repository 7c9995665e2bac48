/*
 * Runs as a coroutine on the scene graph: execute calls getInstance to load the background and
 * button sheet, sets up the shared sprites, then steps a CgScreenPhase switch once per frame,
 * handing control back with yieldNode, and at the end fades a black mask in and calls release. The
 * cell level and the thumbnail level share one FocusNavigator, which resetLayout fills with the
 * six cells and which loadPage's grid view drives for thumbnails and arrows, while blink phases
 * between them flash the pick. A thumbnail pick opens the viewer through scrollPage, which yields
 * until it closes. When the parent is a TitleTask, the last cell, page and focus are kept on it so
 * each level reopens where it was left, and leaving sets it back to the title state.
 */
package jp.co.sellenix.grisaia.gallery;

import android.graphics.Point;

import jp.co.sellenix.androidlib.BackAction;
import jp.co.sellenix.androidlib.EngineCore;
import jp.co.sellenix.androidlib.graphics.BlendMode;
import jp.co.sellenix.androidlib.graphics.IntRect;
import jp.co.sellenix.androidlib.graphics.Sprite;
import jp.co.sellenix.androidlib.graphics.Texture;
import jp.co.sellenix.androidlib.scene.BaseScene;
import jp.co.sellenix.androidlib.util.FocusNavigator;
import jp.co.sellenix.androidlib.util.LogUtil;
import jp.co.sellenix.grisaia.billing.ResourcePool;
import jp.co.sellenix.grisaia.data.FileList;
import jp.co.sellenix.grisaia.paging.ImageFlagList;

/**
 * Gallery scene in two levels: a grid of six character cells, then a paged grid of that
 * character's CG thumbnails, from which a viewer opens. execute drives everything as a per-frame
 * state machine.
 */
public class CgSelectScreen extends BaseScene implements BackAction {
    /**
     * Six character cells in a 3 by 2 grid, indexed left to right then top to bottom; that index
     * is shared by charaGroups, labelTextures, pageLayouts and the navigator items. drawCharaCells
     * places each sprite at posX, posY (x 20, 280 or 540; y 94 or 270) and clips it with rect, and
     * CHARA_SEL moves the 240 by 144 cursorSlot to the same position.
     */
    private static final MoveSlot[] cellRects = {new MoveSlot(20, 94, 130,200, 240, 144), new MoveSlot(280,
                    94, 372,200, 240, 144), new MoveSlot(540, 94, 614,200, 240, 144), new MoveSlot(20,
                    270, 130,346, 240, 144), new MoveSlot(280, 270, 372,346, 240, 144), new MoveSlot(
                    540, 270, 614,346, 240, 144)};
    /**
     * One group per character cell, in cellRects order; each ImageFlagList pairs an index equal to
     * its position with a list of image paths. A group's length fixes its page count in loadPage
     * at 16 per page: the first group's 25 entries give two pages, the last group's 11 give one.
     * Position n also picks the thumbnail clip in thumbRect and the slot n % 16, so reordering
     * entries changes which sheet region each one shows. calcCompletion walks every list here.
     */
    private static ImageFlagList[][] charaGroups = {{
                    new ImageFlagList(0, new String[]{"cg/yum018a.png", "cg/yum018b.png"}),
                    new ImageFlagList(1, new String[]{"cg/yum005a.png", "cg/yum005b.png"}),
                    new ImageFlagList(2, new String[]{"cg/yum007a.png", "cg/yum007b.png", "cg/yum007c.png"}),
                    new ImageFlagList(3, new String[]{"cg/yum006a.png"}),
                    new ImageFlagList(4, new String[]{"cg/yum008a.png"}),
                    new ImageFlagList(5, new String[]{"cg/yum021a.png"}),
                    new ImageFlagList(6, new String[]{"cg/p_yum001a.png", "cg/p_yum001b.png"}),
                    new ImageFlagList(7, new String[]{"cg/yum009a.png", "cg/yum009b.png", "cg/yum009c.png"}),
                    new ImageFlagList(8, new String[]{"cg/yum010a.png", "cg/yum010b.png", "cg/yum010c.png",
                                    "cg/yum010d.png", "cg/yum010e.png"}),
                    new ImageFlagList(9, new String[]{"cg/yum011a.png"}),
                    new ImageFlagList(10, new String[]{"cg/yum012a.png"}),
                    new ImageFlagList(11, new String[]{"cg/yum013b3.png", "cg/yum013b2.png",
                                    "cg/yum013b.png", "cg/yum013a.png"}),
                    new ImageFlagList(12, new String[]{"cg/yum014a2.png", "cg/yum014a.png",
                                    "cg/yum014b.png", "cg/yum014c.png"}),
                    new ImageFlagList(13, new String[]{"cg/p_yum004a.png", "cg/p_yum004b.png"}),
                    new ImageFlagList(14, new String[]{"cg/p_yum002a2.png", "cg/p_yum002b.png"}),
                    new ImageFlagList(15, new String[]{"cg/yum015a.png", "cg/yum015b.png",
                                    "cg/yum015c.png", "cg/yum015d.png", "cg/yum015e.png", "cg/yum015f.png"}),
                    new ImageFlagList(16, new String[]{"cg/p_yum003a.png", "cg/p_yum003b.png"}),
                    new ImageFlagList(17, new String[]{"cg/yum016a.png"}),
                    new ImageFlagList(18, new String[]{"cg/yum017a.png", "cg/yum017b.png"}),
                    new ImageFlagList(19, new String[]{
                                    "cg/sdyum001a_cg.png", "cg/sdyum001b_cg.png",
                                    "cg/sdyum001c_cg.png", "cg/sdyum001d_cg.png",
                                    "cg/sdyum001e_cg.png", "cg/sdyum001f_cg.png"}),
                    new ImageFlagList(20, new String[]{
                                    "cg/sdyum002a_cg.png", "cg/sdyum002b_cg.png",
                                    "cg/sdyum002c_cg.png", "cg/sdyum002d_cg.png",
                                    "cg/sdyum002e_cg.png", "cg/sdyum002f_cg.png"}),
                    new ImageFlagList(21, new String[]{
                                    "cg/sdyum003a_cg.png", "cg/sdyum003b_cg.png"}),
                    new ImageFlagList(22, new String[]{
                                    "cg/sdyum004a_cg.png", "cg/sdyum004b_cg.png"}),
                    new ImageFlagList(23, new String[]{
                                    "cg/sdyum005a_cg.png", "cg/sdyum005b_cg.png", "cg/sdyum005c_cg.png",
                                    "cg/sdyum005d_cg.png", "cg/sdyum005e_cg.png"}),
                    new ImageFlagList(24, new String[]{
                                    "cg/sdyum006_cg01.png", "cg/sdyum006_cg02.png", "cg/sdyum006_cg03.png",
                                    "cg/sdyum006_cg04.png", "cg/sdyum006_cg05.png", "cg/sdyum006_cg06.png",
                                    "cg/sdyum006_cg07.png", "cg/sdyum006_cg08.png", "cg/sdyum006_cg09.png"})
                    },
                    {
                    new ImageFlagList(0, new String[]{"cg/ama004a.png"}),
                    new ImageFlagList(1, new String[]{"cg/ama005a.png", "cg/ama005b.png", "cg/ama005c.png"}),
                    new ImageFlagList(2, new String[]{"cg/ama006a.png", "cg/ama006b.png", "cg/ama006c.png"}),
                    new ImageFlagList(3, new String[]{"cg/ama007a.png", "cg/ama007b.png",
                                    "cg/ama007c.png", "cg/ama007d.png"}),
                    new ImageFlagList(4, new String[]{"cg/p_ama001a.png", "cg/p_ama001b.png", "cg/p_ama001c.png"}),
                    new ImageFlagList(5, new String[]{"cg/p_ama002a.png"}),
                    new ImageFlagList(6, new String[]{"cg/p_ama003a.png", "cg/p_ama003b.png",
                                    "cg/p_ama003c.png", "cg/p_ama003e.png", "cg/p_ama003d.png"}),
                    new ImageFlagList(7, new String[]{"cg/ama008a.png"}),
                    new ImageFlagList(8, new String[]{"cg/p_ama005a.png", "cg/p_ama005b.png"}),
                    new ImageFlagList(9, new String[]{"cg/p_ama006a.png", "cg/p_ama006b.png", "cg/p_ama006e.png", "cg/p_ama006d.png"}),
                    new ImageFlagList(10, new String[]{"cg/p_ama007c.png", "cg/p_ama007b.png", "cg/p_ama007c2.png", "cg/p_ama007a2.png"}),
                    new ImageFlagList(11, new String[]{"cg/p_ama008a.png"}),
                    new ImageFlagList(12, new String[]{"cg/ama013a.png", "cg/ama013b.png"}),
                    new ImageFlagList(13, new String[]{"cg/ama014a.png"}),
                    new ImageFlagList(14, new String[]{"cg/ama015a.png", "cg/ama015b.png", "cg/ama015c.png", "cg/ama015d.png"}),
                    new ImageFlagList(15, new String[]{"cg/ama016a.png"}),
                    new ImageFlagList(16, new String[]{"cg/sdama001a_cg.png"}),
                    new ImageFlagList(17, new String[]{
                                    "cg/sdama003a_cg.png",
                                    "cg/sdama003b_cg.png", "cg/sdama003c_cg.png", "cg/sdama003d_cg.png"}),
                    new ImageFlagList(18, new String[]{
                                    "cg/sdama002n_cg.png", "cg/sdama002o_cg.png", "cg/sdama002p_cg.png", "cg/sdama002q_cg.png",
                                    "cg/sdama002a_cg.png", "cg/sdama002b_cg.png", "cg/sdama002r_cg.png", "cg/sdama002d_cg.png",
                                    "cg/sdama002f_cg.png", "cg/sdama002e_cg.png", "cg/sdama002g_cg.png", "cg/sdama002h_cg.png",
                                    "cg/sdama002i_cg.png", "cg/sdama002j_cg.png", "cg/sdama002k_cg.png", "cg/sdama002l_cg.png",
                                    "cg/sdama002m_cg.png", "cg/sdama002s_cg.png", "cg/sdama102a_cg.png", "cg/sdama102b_cg.png",
                                    "cg/sdama102c_cg.png", "cg/sdama102d_cg.png", "cg/sdama102e_cg.png"})},
                    {
                    new ImageFlagList(0, new String[]{"cg/mic001a.png", "cg/mic001b.png", "cg/mic001c.png"}),
                    new ImageFlagList(1, new String[]{"cg/mic002a.png", "cg/mic002b.png", "cg/mic002c.png"}),
                    new ImageFlagList(2, new String[]{"cg/mic003a.png", "cg/mic003b.png"}),
                    new ImageFlagList(3, new String[]{"cg/p_mic001a.png", "cg/p_mic001b.png", "cg/p_mic001c.png"}),
                    new ImageFlagList(4, new String[]{"cg/mic004a.png", "cg/mic004b.png"}),
                    new ImageFlagList(5, new String[]{
                                    "cg/mic005a.png", "cg/mic005b.png", "cg/mic005c.png", "cg/mic005d.png"}),
                    new ImageFlagList(6, new String[]{"cg/mic019a.png"}),
                    new ImageFlagList(7, new String[]{"cg/mic006a.png", "cg/mic006b.png"}),
                    new ImageFlagList(8, new String[]{"cg/p_mic007a.png", "cg/p_mic007b.png"}),
                    new ImageFlagList(9, new String[]{"cg/p_mic002a.png", "cg/p_mic002b.png"}),
                    new ImageFlagList(10, new String[]{"cg/mic010a.png", "cg/mic010b.png", "cg/mic010c.png", "cg/mic010d.png"}),
                    new ImageFlagList(11, new String[]{"cg/mic011a.png", "cg/mic011b.png"}),
                    new ImageFlagList(12, new String[]{"cg/mic012a.png", "cg/mic012b.png", "cg/mic012c.png"}),
                    new ImageFlagList(13, new String[]{"cg/p_mic003a.png", "cg/p_mic003b.png", "cg/p_mic003c.png"}),
                    new ImageFlagList(14, new String[]{"cg/mic016a.png", "cg/mic016b.png"}),
                    new ImageFlagList(15, new String[]{"cg/mic017a.png", "cg/mic017b.png", "cg/mic017c.png"}),
                    new ImageFlagList(16, new String[]{"cg/mic018a.png", "cg/mic018b.png"}),
                    new ImageFlagList(17, new String[]{
                                    "cg/sdmic001a_cg.png"}),
                    new ImageFlagList(18, new String[]{
                                    "cg/sdmic002a_cg.png",
                                    "cg/sdmic002b_cg.png", "cg/sdmic002c_cg.png", "cg/sdmic002d_cg.png"}),
                    new ImageFlagList(19, new String[]{
                                    "cg/sdmic004a_cg.png", "cg/sdmic004b_cg.png", "cg/sdmic004c_cg.png"}),
                    new ImageFlagList(20, new String[]{"cg/sdmic003a_cg.png"})},
                    {
                    new ImageFlagList(0, new String[]{"cg/mak001a.png", "cg/mak001b.png"}),
                    new ImageFlagList(1, new String[]{"cg/mak003a.png", "cg/mak003b.png", "cg/mak003c.png", "cg/mak003d.png", "cg/mak003e.png"}),
                    new ImageFlagList(2, new String[]{"cg/mak002a.png"}),
                    new ImageFlagList(3, new String[]{"cg/mak010a.png", "cg/mak010b.png", "cg/mak010c.png", "cg/mak010d.png"}),
                    new ImageFlagList(4, new String[]{"cg/mak008a.png", "cg/mak008b.png"}),
                    new ImageFlagList(5, new String[]{"cg/mak009a.png"}),
                    new ImageFlagList(6, new String[]{"cg/mak011a.png"}),
                    new ImageFlagList(7, new String[]{"cg/mak012a.png", "cg/mak012b.png"}),
                    new ImageFlagList(8, new String[]{"cg/mak004a.png", "cg/mak004b.png"}),
                    new ImageFlagList(9, new String[]{"cg/p_mak001a.png"}),
                    new ImageFlagList(10, new String[]{
                                    "cg/mak013a.png", "cg/mak013b.png", "cg/mak013c.png", "cg/mak013d.png", "cg/mak013e.png", "cg/mak013f.png", "cg/mak013g.png", "cg/mak013h.png", "cg/mak013i.png"}),
                    new ImageFlagList(11, new String[]{"cg/mak017a.png", "cg/mak017c.png", "cg/mak017b.png", "cg/mak017d.png", "cg/mak017e.png", "cg/mak017f.png"}),
                    new ImageFlagList(12, new String[]{"cg/mak018a.png", "cg/mak018b.png", "cg/mak018c.png", "cg/mak018d.png", "cg/mak018e.png"}),
                    new ImageFlagList(13, new String[]{"cg/mak019a.png"}),
                    new ImageFlagList(14, new String[]{"cg/mak020a.png", "cg/mak020b.png"}),
                    new ImageFlagList(15, new String[]{"cg/mak020c.png"}),
                    new ImageFlagList(16, new String[]{
                                    "cg/sdmak001a_cg.png", "cg/sdmak001b_cg.png", "cg/sdmak001c_cg.png", "cg/sdmak001d_cg.png", "cg/sdmak001e_cg.png", "cg/sdmak001f_cg.png", "cg/sdmak001g_cg.png", "cg/sdmak001h_cg.png"}),
                    new ImageFlagList(17, new String[]{
                                    "cg/sdmak002a_cg.png", "cg/sdmak002b_cg.png", "cg/sdmak002c_cg.png", "cg/sdmak002d_cg.png", "cg/sdmak002e_cg.png", "cg/sdmak002f_cg.png", "cg/sdmak002g_cg.png", "cg/sdmak002h_cg.png", "cg/sdmak002i_cg.png", "cg/sdmak002j_cg.png", "cg/sdmak002k_cg.png"}),
                    new ImageFlagList(18, new String[]{
                                    "cg/sdmak003a_cg.png",
                                    "cg/sdmak003b_cg.png", "cg/sdmak003c_cg.png", "cg/sdmak003d_cg.png", "cg/sdmak003e_cg.png"}),
                    new ImageFlagList(19, new String[]{
                                    "cg/sdmak004_cg01.png", "cg/sdmak004_cg02.png", "cg/sdmak004_cg03.png",
                                    "cg/sdmak004_cg04.png", "cg/sdmak004_cg05.png", "cg/sdmak004_cg06.png",
                                    "cg/sdmak004_cg07.png", "cg/sdmak004_cg08.png", "cg/sdmak004_cg09.png",
                                    "cg/sdmak004_cg10.png", "cg/sdmak004_cg11.png", "cg/sdmak004_cg12.png",
                                    "cg/sdmak004_cg13.png"}),
                    new ImageFlagList(20, new String[]{
                                    "cg/sdmak005a_cg.png"})
                    },
                    {
                    new ImageFlagList(0, new String[]{"cg/sac001a.png", "cg/sac001b.png"}),
                    new ImageFlagList(1, new String[]{"cg/sac002a.png", "cg/sac002b.png"}),
                    new ImageFlagList(2, new String[]{"cg/sac009a.png", "cg/sac009b.png"}),
                    new ImageFlagList(3, new String[]{"cg/p_sac001a.png", "cg/p_sac001b.png", "cg/p_sac001c.png"}),
                    new ImageFlagList(4, new String[]{"cg/sac010a.png", "cg/sac010b.png"}),
                    new ImageFlagList(5, new String[]{"cg/sac011a.png", "cg/sac011b.png", "cg/sac011c.png"}),
                    new ImageFlagList(6, new String[]{"cg/sac012c_y.png", "cg/sac012a_y.png", "cg/sac012a.png", "cg/sac012b.png", "cg/sac012c.png", "cg/sac012b.png", "cg/sac012c_s.png"}),
                    new ImageFlagList(7, new String[]{"cg/sac013a.png", "cg/sac013b.png"}),
                    new ImageFlagList(8, new String[]{"cg/sac014a.png", "cg/sac014b.png", "cg/sac014c.png"}),
                    new ImageFlagList(9, new String[]{"cg/sac004a.png"}),
                    new ImageFlagList(10, new String[]{"cg/p_sac002a.png", "cg/p_sac002b.png", "cg/p_sac002c.png"}),
                    new ImageFlagList(11, new String[]{"cg/sac015a.png"}),
                    new ImageFlagList(12, new String[]{"cg/sac022a.png"}),
                    new ImageFlagList(13, new String[]{"cg/sac016a.png", "cg/sac016b.png", "cg/sac016c.png", "cg/sac016d.png"}),
                    new ImageFlagList(14, new String[]{"cg/sac005a.png", "cg/sac005b.png"}),
                    new ImageFlagList(15, new String[]{"cg/p_sac003a.png", "cg/p_sac003b.png", "cg/p_sac003c.png", "cg/p_sac003d.png", "cg/p_sac003e.png"}),
                    new ImageFlagList(16, new String[]{"cg/sac017a.png"}),
                    new ImageFlagList(17, new String[]{"cg/sac018a.png", "cg/sac018b.png", "cg/sac018c.png"}),
                    new ImageFlagList(18, new String[]{"cg/sac019a.png"}),
                    new ImageFlagList(19, new String[]{"cg/sac021a.png", "cg/sac021b.png"}),
                    new ImageFlagList(20, new String[]{"cg/sac020a.png"}),
                    new ImageFlagList(21, new String[]{"cg/sac023a.png"}),
                    new ImageFlagList(22, new String[]{
                                    "cg/sdsac001a_cg.png"}),
                    new ImageFlagList(23, new String[]{
                                    "cg/sdsac002a_cg.png", "cg/sdsac002b_cg.png", "cg/sdsac002c_cg.png", "cg/sdsac002d_cg.png", "cg/sdsac002e_cg.png", "cg/sdsac002f_cg.png"}),
                    new ImageFlagList(24, new String[]{
                                    "cg/sdsac003a_cg.png", "cg/sdsac003b_cg.png", "cg/sdsac003c_cg.png", "cg/sdsac003d_cg.png"}),
                    new ImageFlagList(25, new String[]{
                                    "cg/sdsac004a_cg.png", "cg/sdsac004b_cg.png", "cg/sdsac004c_cg.png",
                                    "cg/sdsac004d_cg.png", "cg/sdsac004e_cg.png", "cg/sdsac004f_cg.png",
                                    "cg/sdsac004g_cg.png"}),
                    new ImageFlagList(26, new String[]{
                                    "cg/sdsac005a_cg.png", "cg/sdsac005b_cg.png", "cg/sdsac005c_cg.png", "cg/sdsac005d_cg.png", "cg/sdsac005e_cg.png", "cg/sdsac005f_cg.png", "cg/sdsac005g_cg.png"}),
                    new ImageFlagList(27, new String[]{
                                    "cg/sdsac008a_cg.png", "cg/sdsac008b_cg.png", "cg/sdsac008c_cg.png", "cg/sdsac008d_cg.png", "cg/sdsac008e_cg.png", "cg/sdsac008f_cg.png", "cg/sdsac008g_cg.png", "cg/sdsac008h_cg.png"}),
                    new ImageFlagList(28, new String[]{
                                    "cg/sdsac007a_cg.png", "cg/sdsac007b_cg.png", "cg/sdsac007c_cg.png", "cg/sdsac007d_cg.png", "cg/sdsac007e_cg.png", "cg/sdsac007f_cg.png", "cg/sdsac007g_cg.png", "cg/sdsac007h_cg.png", "cg/sdsac007i_cg.png", "cg/sdsac007j_cg.png", "cg/sdsac007k_cg.png", "cg/sdsac007l_cg.png"}),
                    new ImageFlagList(29, new String[]{
                                    "cg/sdsac006a_cg.png", "cg/sdsac006b_cg.png", "cg/sdsac006c_cg.png", "cg/sdsac006d_cg.png", "cg/sdsac006e_cg.png"})
                    },
                    {
                    new ImageFlagList(0, new String[]{"cg/p_yuj001a.png"}),
                    new ImageFlagList(1, new String[]{"cg/oth003a.png", "cg/oth003b.png"}),
                    new ImageFlagList(2, new String[]{"cg/oth001a.png"}),
                    new ImageFlagList(3, new String[]{"cg/oth002a.png"}),
                    new ImageFlagList(4, new String[]{
                                    "cg/sdop001a_cg.png", "cg/sdop001b_cg.png"}),
                    new ImageFlagList(5, new String[]{
                                    "cg/sdoth003a_cg.png"}),
                    new ImageFlagList(6, new String[]{
                                    "cg/sdoth001a_cg.png",
                                    "cg/sdoth001b_cg.png", "cg/sdoth001c_cg.png", "cg/sdoth001d_cg.png",
                                    "cg/sdoth001f_cg.png", "cg/sdoth001g_cg.png", "cg/sdoth001i_cg.png",
                                    "cg/sdoth001h_cg.png"}),
                    new ImageFlagList(7, new String[]{
                                    "cg/sdoth002a_cg.png", "cg/sdoth002b_cg.png", "cg/sdoth002c_cg.png", "cg/sdoth002d_cg.png", "cg/sdoth002f_cg.png", "cg/sdoth002e_cg.png", "cg/sdoth002g_cg.png", "cg/sdoth002h_cg.png", "cg/sdoth002i_cg.png"}),
                    new ImageFlagList(8, new String[]{
                                    "cg/sdoth004a_cg.png", "cg/sdoth004b_cg.png", "cg/sdoth004c_cg.png",
                                    "cg/sdoth004d_cg.png", "cg/sdoth004e_cg.png", "cg/sdoth004f_cg.png"}),
                    new ImageFlagList(9, new String[]{
                                    "cg/sdoth005a_cg.png", "cg/sdoth005b_cg.png",
                                    "cg/sdoth005c_cg.png"}),
                    new ImageFlagList(10, new String[]{
                                    "cg/sdoth006a_cg.png",
                                    "cg/sdoth006b_cg.png", "cg/sdoth006c_cg.png", "cg/sdoth006d_cg.png",
                                    "cg/sdoth006e_cg.png", "cg/sdoth006f_cg.png"})
                    }
    };

    /**
     * Set by onBack and read in CHARA_SEL and CG_SEL as a cancel; the end of LOAD and both PREPARE
     * states clear it, so a press made before they run is not acted on in the next level.
     */
    public boolean actionDone;
    /**
     * Viewer run by scrollPage; its getInstance must succeed before SELECT_EFFECT starts. It is
     * created once in the constructor.
     */
    CgViewer scroller;

    /**
     * Cell width and height for pageLayouts. Its static initializer reads them, so they must stay
     * declared above it, since Java runs static initializers in textual order.
     */
    static int cellWidth = 266;

    static int cellHeight = 240;
    /**
     * Neighbour table for the six cells: resetLayout reads the last four values of each FocusCell
     * as the up, down, left and right item indices. Movement wraps both ways, e.g. cell 0 goes
     * left to 2 and up or down to 3, and cell 4 goes left to 3 and right to 5.
     */
    private static final FocusCell[] pageLayouts = {new FocusCell(0, 0, cellWidth, cellHeight, 3, 3, 2, 1),
                    new FocusCell(cellWidth, 0, cellWidth, cellHeight, 4, 4, 0, 2), new FocusCell(cellWidth * 2, 0, cellWidth, cellHeight, 5, 5, 1, 0), new FocusCell(0, cellHeight, cellWidth, cellHeight, 0, 0, 5, 4),
                    new FocusCell(cellWidth, cellHeight, cellWidth, cellHeight, 1, 1, 3, 5), new FocusCell(cellWidth * 2, cellHeight, cellWidth, cellHeight, 2, 2, 4, 3)};

    /**
     * Navigator group ids for the page arrows. CG_SEL tests both the value from gridView.update
     * and the focused index against them before its 0 to 15 thumbnail branch, so a thumbnail index
     * equal to one of them would be handled as an arrow.
     */
    final int prevButton;
    final int nextButton;
    /**
     * Public flag read by CG_SEL; it is cleared only once scroller.getInstance() succeeds, so a
     * failed viewer setup leaves it set and is retried the next frame.
     */
    public boolean pendingSelect;
    /**
     * Holds every texture and sprite the scene uses; allocated in getInstance, released and nulled
     * in release.
     */
    ResourcePool resources;
    /**
     * Focus model for whichever level is active: resetLayout fills it with the six cells, and in
     * CG_SEL gridView.update works on it for thumbnails and arrows.
     */
    FocusNavigator selector;
    /**
     * Paged thumbnail grid; a new one is made by each getInstance, and resetLayout empties it when
     * returning to the cells.
     */
    CharaMoveState gridView;
    /**
     * Chosen cell index 0 to 5, set in CHARA_SEL before loadPage reads it to pick the group, the
     * label sheet and the saved page.
     */
    int charaIndex;
    private CgScreenPhase state;
    /**
     * Parent when it is a TitleTask, else null. Every use is null-checked, so without one the
     * scene still runs and only the save and restore of cell, page and focus is skipped.
     */
    TitleTask cgData;
    /**
     * Whole-number share from calcCompletion, 0 to 100, drawn as up to three digits.
     */
    int completionPercent;
    /**
     * Builds the label table, slot points, viewer and navigator here; textures, sprites and the
     * grid view come later from getInstance when execute runs.
     */
    public CgSelectScreen(BaseScene parent) {
        super(parent);
        this.busy = false;
        this.labelItems = null;
        this.loadedTextures = null;
        this.prevButton = FocusNavigator.GROUP_A_ID;
        this.nextButton = FocusNavigator.GROUP_B_ID;
        // One label sheet per character cell, indexed like charaGroups. Each entry's code is a
        // CharaSelectLabel ordinal that names the texture slot in resources which loadPage fills,
        // and loadedTextures[code] records that it is filled.
        this.labelTextures = new LabelEntry2[][] { { new LabelEntry2(CharaSelectLabel.LABEL_YUMIKO.ordinal(), "EX_CG_PT01.png")}, {
                        new LabelEntry2(CharaSelectLabel.LABEL_AMANE.ordinal(), "EX_CG_PT02.png")}, { new LabelEntry2(CharaSelectLabel.LABEL_MICHIRU.ordinal(),
                        "EX_CG_PT03.png")}, { new LabelEntry2(CharaSelectLabel.LABEL_MAKINA.ordinal(), "EX_CG_PT04.png")}, {
                        new LabelEntry2(CharaSelectLabel.LABEL_SACHI.ordinal(), "EX_CG_PT05.png")}, { new LabelEntry2(CharaSelectLabel.LABEL_ETC.ordinal(),
                        "EX_CG_PT06.png")} };

        // A 4x4 grid of thumbnail slots, 160 apart horizontally and 96 apart vertically. The count
        // of 16 must match maxCellItems in loadPage and the idx < 16 check in execute.
        this.thumbPoints = new Point[] { new Point(85, 58), new Point(245, 58), new Point(405, 58), new Point(565, 58),
                new Point(85, 154), new Point(245, 154), new Point(405, 154), new Point(565, 154),
                new Point(85, 250), new Point(245, 250), new Point(405, 250), new Point(565, 250),
                new Point(85, 346), new Point(245, 346), new Point(405, 346), new Point(565, 346) };

        this.actionDone = false;
        this.pendingSelect = false;
        this.resources = null;
        this.selector = null;
        this.gridView = null;
        this.cgData = null;
        this.completionPercent = 0;
        this.scroller = new CgViewer(this);
        this.cgData = ((parent instanceof TitleTask) ? (TitleTask) parent : null);

        this.selector = new FocusNavigator();
    }

    /**
     * Builds the CG grid for charaIndex on the given layer. Returns false if the scene stops while
     * a label sheet loads, leaving the previous grid items in place.
     */
    private boolean loadPage(int layer) {

        LogUtil.info("charaIndex = " + this.charaIndex);

        // Loads this group's label sheet at most once per getInstance, since loadedTextures is
        // reset there; revisiting the same cell reuses the texture already in its slot.
        for (LabelEntry2 t : this.labelTextures[this.charaIndex]) {

            if (!this.loadedTextures[t.code]) {
                new Texture().release();
                this.resources.textures[t.code].load(("syscg/" + t.label));
                if (!waitUntilLoaded(this.resources.textures[t.code])) {
                    return false;
                }
                // Marked only after the wait succeeds, so an interrupted load is tried again the
                // next time this group opens.
                this.loadedTextures[t.code] = true;
            }
        }

        // Drops the previous group's pages before the new ones are added.
        this.gridView.clear();

        ImageFlagList[] flist = charaGroups[this.charaIndex];

        int labelNum = flist.length;

        // The previous group's items are reset before their references are replaced below.
        if (this.labelItems != null) {
            for (DigitCounter l : this.labelItems) {
                l.reset();
            }
        }

        // Sized to the group; n and j advance together, so item j is entry n.
        this.labelItems = new DigitCounter[labelNum];

        LogUtil.info("l = " + flist.length);

        int n = 0;int j = 0;
        while (n < flist.length) {
            Texture tThumnails = this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()];

            LabelEntry2 tLabelIdx = this.labelTextures[this.charaIndex][0];

            // An entry with any flag set gets the group's label sheet and its own packed clip; one
            // with none set gets the button sheet and the fixed placeholder clip thumbRect returns
            // for false. The slot is n % 16, so entry 17 sits in slot 1 of the second page.
            if (flist[n].isAnySet()) {
                IntRect selectSrc = thumbRect(n, true);
                MoveSlot selectDst = new MoveSlot(this.thumbPoints[(n % 16)].x, this.thumbPoints[(n % 16)].y,
                                selectSrc.left, selectSrc.top, 150, 90);

                this.labelItems[j] = new DigitCounter(this, j, layer, this.resources.textures[tLabelIdx.code], tThumnails, flist[n], selectDst);
            } else {
                IntRect selectSrc = thumbRect(n, false);
                MoveSlot selectDst = new MoveSlot(this.thumbPoints[(n % 16)].x, this.thumbPoints[(n % 16)].y,
                                selectSrc.left, selectSrc.top, 150, 90);

                this.labelItems[j] = new DigitCounter(this, j, layer, this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()], tThumnails,
                                flist[n], selectDst);
            }
            n++;
            j++;
        }

        int maxCellItems = 16;
        // Ceiling of labelNum / 16: 25 entries give 1 + 1 = 2 pages, 16 give exactly 1, 11 give 0
        // + 1 = 1.
        int allPageNum = labelNum / maxCellItems + (labelNum % maxCellItems != 0 ? 1 : 0);
        LogUtil.info(new StringBuilder().append("allPageNum = ").append(allPageNum).append("labelNum = ").append(labelNum).toString());
        int len = flist.length;
        // len counts entries not yet placed; each page takes 16 unless fewer remain. For 25
        // entries page 0 gets 16 starting at item 0, len drops to 9, and page 1 gets 9 starting at
        // item 16. The last argument grows by 800 per page.
        for (int i = 0; i < allPageNum; i++) {
            int num = maxCellItems;
            if (len < maxCellItems) {
                num = len % maxCellItems;
            }

            this.gridView.addPage(this.labelItems, i * maxCellItems, num, i * 800);
            len -= maxCellItems;
            LogUtil.info(new StringBuilder().append("len = ").append(len).append(", num = ").append(num).toString());
        }

        // Page digits and the two arrows are added only when the page count is not 1; maxPageNum
        // is the same ceiling as allPageNum.
        if (allPageNum != 1) {
            int maxPageNum = charaGroups[this.charaIndex].length / maxCellItems + (charaGroups[this.charaIndex].length % maxCellItems != 0 ? 1
                            : 0);

            this.gridView.initDigits(maxPageNum, this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()], layer, new IntRect(358, 440, 28, 40), new IntRect(0, 0, 28, 40));

            Texture tButtons = this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()];
            // Both arrows sit at the screen edges one layer off the thumbnails (layer - 1), each
            // with two clips from the button sheet, and carry prevButton or nextButton as the
            // focus ids CG_SEL tests for.
            this.gridView.initLeftArrow(tButtons, new Point(20, 220), new IntRect(88, 0, 40, 40), new IntRect(88, 80, 40, 40), layer - 1, this.prevButton);
            this.gridView.initRightArrow(tButtons, new Point(740, 220), new IntRect(88, 40, 40, 40), new IntRect(88, 120, 40, 40), layer - 1, this.nextButton);
        }

        this.gridView.draw();

        // Reopens the page and focus this group had when the user last backed out of it, as saved
        // in CG_SEL; without a TitleTask parent the grid opens on page 0.
        int pageNo = 0;
        if (this.cgData != null) {
            pageNo = this.cgData.unlockFlags[this.charaIndex];
        }
        this.gridView.setCurrentPage(pageNo);

        if (this.cgData != null) {
            this.selector.setDefaultIndex(this.cgData.cgFlags[this.charaIndex]);
        }

        // Clears any focus left over from the cell level.
        this.selector.setFocusedId(-1);

        this.gridView.setCurrentPageActive(true);
        this.gridView.setCurrentPageActive(true);

        // Hides the six cell sprites and the cell heading while thumbnails show; resetLayout shows
        // them again.
        setSpritesVisible(false);

        return true;
    }

    /**
     * Switches back to the cell level: rebuilds the navigator with the six cells and their
     * wrap-around neighbours, shows the cell sprites, deactivates and empties the thumbnail grid,
     * and puts the default focus on the cell saved in tickCounter when a TitleTask parent exists.
     * Always returns true.
     */
    private boolean resetLayout() {
        this.selector.reset();

        for (int n = 0; n < pageLayouts.length; n++) {
            MoveSlot flagList = cellRects[n];

            FocusCell fr = pageLayouts[n];
            // Each item takes its cell's screen position, the right and bottom of its rect, and
            // the neighbours from pageLayouts, so navigator item n is cell n and getFocusedIndex
            // returns a charaGroups index.
            this.selector.addItem(flagList.posX, flagList.posY, flagList.rect.right, flagList.rect.bottom, fr.up, fr.down, fr.left, fr.right);
        }

        setSpritesVisible(true);
        this.gridView.setCurrentPageActive(false);
        this.gridView.clear();

        this.selector.setFocusedId(-1);
        if (this.cgData != null) {
            this.selector.setDefaultIndex(this.cgData.tickCounter);
        }

        return true;
    }

    /**
     * Resolves ids against FileList.instance and refreshes flags for every list of every group,
     * then sums getCount against the total of size and turns the pair into a truncated percentage.
     */
    private void calcCompletion() {
        int num = 0;int all = 0;

        for (int j = 0; j < charaGroups.length; j++) {
            for (int p = 0; p < charaGroups[j].length; p++) {

                charaGroups[j][p].resolveIds(FileList.instance);
                charaGroups[j][p].refreshFlags();
                num += charaGroups[j][p].getCount();
                all += charaGroups[j][p].size();
            }
        }

        // Truncates toward zero: 57 of 500 gives 11.4, stored as 11; 3 of 500 gives 0.6, stored as
        // 0 and then raised to 1 below.
        this.completionPercent = (int) ((float) num / all * 100.0F);
        // Anything seen at all shows at least 1%
        if ((num != 0) && (this.completionPercent == 0)) {
            this.completionPercent = 1;
        }

        LogUtil.debug(new StringBuilder().append(this.completionPercent).append("% ").append("Num:").append(num).append("/ All:").append(all).toString());
    }

    /**
     * Runs the viewer inside this scene's frame loop: it is placed 16 layers off the scene's
     * layer, started, and this call yields one frame at a time until the viewer is no longer
     * active or the scene stops, so CG_VIEW lasts as many frames as the viewing does.
     */
    private void scrollPage() {
        int layer = getLayer();
        this.scroller.setLayer(layer - 16);

        this.scroller.start();

        while ((this.scroller.isActive()) && isActive()) {
            yieldNode();
        }
    }

    // Decimal digit of value at position p (0 = ones), or -1 if there is none
    public int digitAt(int value, int p) {

        // For value 57, p 0 gives '7' - 48 = 7, p 1 gives 5, and p 2 finds only two characters and
        // returns -1. A negative value or a negative p also returns -1.
        int rnd = -1;
        if (value >= 0) {
            String value_tmp = String.valueOf(value);
            int len = value_tmp.length();
            if ((len > p) && (p >= 0)) {
                rnd = value_tmp.charAt(len - 1 - p) - 48;
            }
        }

        return rnd;
    }

    // Thumbnails are packed 15 per 512px block, 3 per row
    public IntRect thumbRect(int no, boolean enable) {
        IntRect i = null;
        int xjust;
        int yjust;
        if (enable) {
            // Enabled clip for entry no: block no / 15 adds 512 to the top, then inside the block
            // column (no % 15) % 3 gives left = column * 153 + 1 and row (no % 15) / 3 gives top =
            // row * 93 + 1. Entry 17 is block 1, in-block 2, column 2, row 0, giving (307, 513,
            // 150, 90).
            int group = no / 15;
            xjust = group * 512;

            group = no % 15;
            int res = group % 3;
            yjust = res * 153 + 1;
            res = group / 3;
            int res2 = res * 93;
            res2++;
            res2 += xjust;
            i = new IntRect(yjust, res2, 150, 90);
        } else {
            // Every disabled entry shares one placeholder clip on the button sheet, the texture
            // loadPage passes for such entries.
            i = new IntRect(492, 48, 150, 90);
        }

        return i;
    }

    /**
     * Prepares the six cell sprites and the cell-level heading from the button sheet, passing
     * index to initTexture as execute does with layer numbers, and leaves them disabled until
     * setSpritesVisible turns them on.
     */
    void drawCharaCells(int index) {

        int titleIdx = CharaSelectLabel.CHARA_SELECT.ordinal();

        for (int n = 0; n < cellRects.length; n++) {
            Texture titleTx = this.resources.textures[titleIdx];
            // Cell sprites take six consecutive drawable slots starting at
            // SelectImage.CHARA_SELECT.
            Sprite s = this.resources.drawables[(SelectImage.CHARA_SELECT.ordinal() + n)];
            MoveSlot flagList = cellRects[n];

            s.initTexture(titleTx, index);
            s.setOffset(flagList.posX, flagList.posY);
            s.setClip(flagList.rect);
            s.setAlpha(255);
            s.setEnabled(false);
        }

        Sprite s = this.resources.drawables[SelectImage.CHARACTERS.ordinal()];
        s.initTexture(this.resources.textures[titleIdx], index);
        s.setOffset(324, 54);
        s.setClip(492, 2, 152, 30);
        s.setAlpha(255);
        s.setEnabled(false);
    }

    /**
     * The count 6 matches cellRects.length and the slots filled by drawCharaCells.
     */
    void setSpritesVisible(boolean flag) {
        for (int n = 0; n < 6; n++) {
            this.resources.drawables[(SelectImage.CHARA_SELECT.ordinal() + n)].setEnabled(flag);
        }

        this.resources.drawables[SelectImage.CHARACTERS.ordinal()].setEnabled(flag);
    }

    private final boolean busy;

    /**
     * Allocates resources and loads the background and button sheet. Returns false if either load
     * fails, and execute then goes straight to release. The state becomes LOAD only on success.
     */
    public boolean getInstance() {
        boolean ret = false;

        if (this.resources == null) {
            // Reused if present; allocate still runs on every call, sized by the MAX ordinals of
            // both enums.
            this.resources = new ResourcePool(SelectImage.MAX.ordinal(), CharaSelectLabel.MAX.ordinal());
        }
        this.resources.allocate();

        // A fresh array of false flags each call, so after allocate every label sheet is loaded
        // again on first use.
        this.loadedTextures = new boolean[CharaSelectLabel.MAX.ordinal()];
        for (int n = 0; n < this.loadedTextures.length; n++) {
            this.loadedTextures[n] = false;
        }

        // Made before any load, so release can clear it even when a load below fails.
        this.gridView = new CharaMoveState(this);
        this.gridView.setScrollable(false);
        this.gridView.setCircular(true);

        if (this.selector == null) {
            this.selector = new FocusNavigator();
        }

        System.gc();

        Texture tBack = this.resources.textures[CharaSelectLabel.BG.ordinal()];
        Texture tButtons = this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()];

        // Background first, then the button sheet that the title, digits, arrows, cells and
        // placeholders all clip from; the second load is tried only if the first wait succeeds.
        tBack.load("syscg/EXM_BG.png");
        if (waitUntilLoaded(tBack)) {
            tButtons.load("syscg/EXM_PT00.png");
            if (waitUntilLoaded(tButtons)) {
                this.state = CgScreenPhase.LOAD;

                ret = true;
            }
        }

        return ret;
    }

    /**
     * Frees resources, clears navigator and grid, drops the parent reference and removes this
     * node. execute calls it on every exit, and each step is null-checked so a partly built scene
     * can still be released.
     */
    public void release() {
        if (this.resources != null) {
            this.resources.release();
            this.resources = null;
        }

        if (this.selector != null) {
            this.selector.reset();
            this.selector = null;
        }

        if (this.gridView != null) {
            this.gridView.clear();
            this.gridView = null;
        }

        this.cgData = null;

        removeNode(this);
    }

    @Override
    protected void execute() {
        // Draw layers are offsets below one under the scene's own layer; scrollPage puts the
        // viewer at getLayer() - 16.
        int layer = getLayer() - 1;
        int layerBack = layer - 1;
        int layerThumnails = layer - 2;
        int layerCursorSlotTx = layer - 3;
        int layerUI = layer - 6;
        int layerMasking = layer - 10;

        if (getInstance()) {
            boolean debug = EngineCore.debugMode;

            Texture tBack = this.resources.textures[CharaSelectLabel.BG.ordinal()];
            Texture tTitles = this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()];

            Sprite sBack = this.resources.drawables[SelectImage.BG.ordinal()];
            Sprite sMask = this.resources.drawables[SelectImage.MASK.ordinal()];
            Sprite sTitle = this.resources.drawables[SelectImage.TITLE.ordinal()];
            Sprite sCompliant = this.resources.drawables[SelectImage.COMPLETE.ordinal()];

            Sprite cursorSlot = this.resources.drawables[SelectImage.CURSOL.ordinal()];
            Sprite thumnailSlot = this.resources.drawables[SelectImage.CURSOLLABEL.ordinal()];

            // Full-screen opaque black mask that LOAD fades out over frameEnd frames and the exit
            // loop fades back in.
            sMask.initSize(EngineCore.viewport.getLogicalWidth(), EngineCore.viewport.getLogicalHeight(), layerMasking);
            sMask.setOffset(0, 0);
            sMask.setAlpha(255);
            sMask.setRgb(0, 0, 0);
            sMask.setEnabled(true);

            sBack.initTexture(tBack, layerBack);
            sBack.setOffset(0, 0);
            sBack.setFrameSize(tBack.getWidth(), tBack.getHeight());
            sBack.setAlpha(255);
            sBack.setEnabled(true);

            // Title and completion label are both clips of the button sheet on the cursor layer.
            sTitle.initTexture(tTitles, layerCursorSlotTx);
            sTitle.setOffset(0, 2);
            sTitle.setClip(130, 100, 360, 48);
            sTitle.setAlpha(255);
            sTitle.setEnabled(true);

            sCompliant.initTexture(tTitles, layerCursorSlotTx);
            sCompliant.setOffset(586, 12);
            sCompliant.setClip(646, 2, 180, 28);
            sCompliant.setAlpha(255);
            sCompliant.setEnabled(true);

            // Additive white highlights at alpha 96: cursorSlot matches a 240 by 144 cell and
            // thumnailSlot a 150 by 90 thumbnail. Both start hidden.
            cursorSlot.initSize(240, 144, layerUI);
            cursorSlot.setBlendMode(BlendMode.Add);
            cursorSlot.setRgb(255, 255, 255);
            cursorSlot.setAlpha(96);
            cursorSlot.setEnabled(false);

            thumnailSlot.initSize(150, 90, layerUI);
            thumnailSlot.setBlendMode(BlendMode.Add);
            thumnailSlot.setRgb(255, 255, 255);
            thumnailSlot.setAlpha(96);
            thumnailSlot.setEnabled(false);

            drawCharaCells(layerThumnails);
            setSpritesVisible(true);
            // Completion is computed once per execute, before the loop starts.
            calcCompletion();

            boolean finished = false;
            boolean debugHold = EngineCore.debugMode;

            // Three digit sprites 22 apart; sprite n shows the digit at position 2 - n, so
            // hundreds are leftmost. For 57 the hundreds sprite stays disabled and 5 and 7 show in
            // the second and third; 100 shows all three.
            int[] parcentFontPosX = {670, 692, 714};
            Sprite[] parcentFonts = new Sprite[3];
            for (int n = 0; n < parcentFonts.length; n++) {
                Sprite f = this.resources.drawables[(SelectImage.PERCENT100.ordinal() + n)];
                parcentFonts[n] = f;
                parcentFonts[n].initTexture(this.resources.textures[CharaSelectLabel.CHARA_SELECT.ordinal()], layerCursorSlotTx);
                parcentFonts[n].setOffset(parcentFontPosX[n], 12);
                int digit = digitAt(this.completionPercent, 2 - n);

                if (digit != -1) {
                    // Glyphs are 24 by 28, stacked down the sheet from top 0 at x 34, so digit 5
                    // is clipped from top 140.
                    parcentFonts[n].setClip(34, digit * 28 + 0, 24, 28);
                    parcentFonts[n].setEnabled(true);
                }
            }
            addNode(this);

            int frame = 0;
            // Durations turned into frames: each fade takes 1000 ms and each blink effect 400 ms,
            // with a blink period of 150 ms that is lit for its first half.
            int frameEnd = EngineCore.toFrameCount(1000);
            int cursorBlinkEnd = EngineCore.toFrameCount(400);
            int cursorBlinkTick = EngineCore.toFrameCount(150);
            int cursorBlinkHalf = cursorBlinkTick / 2;

            // Counts frames of the current blink effect; reset to 0 when each effect ends, so the
            // next one starts lit.
            int stopper = 0;
            // The first cell is the default focus until resetLayout applies a saved one.
            this.selector.setDefaultIndex(0);
            while ((isActive()) && (!finished)) {
                switch (this.state) {
                    case LOAD:

                        // Linear fade: with frameEnd 60, frame 30 gives 255 - 7650 / 60 = 255 -
                        // 127 = 128.
                        sMask.setAlpha(255 - frame * 255 / frameEnd);
                        // Input is not read until the fade finishes; the next state then builds
                        // the cell level.
                        if (frame > frameEnd) {
                            this.state = CgScreenPhase.PREPARE_CHARA_SEL;
                            frame = 0;

                            sMask.setEnabled(false);

                            this.actionDone = false;
                        }
                        break;
                    case PREPARE_CHARA_SEL:
                        resetLayout();
                        this.actionDone = false;

                        this.state = CgScreenPhase.CHARA_SEL;
                        // continue skips the frame count, the yield and the stop check, so
                        // CHARA_SEL runs in this same frame with the rebuilt navigator.
                        continue;
                    case CHARA_SEL:
                        this.selector.update();

                        // The cursor follows the focused cell; an index outside 0 to 5 leaves it
                        // where it was.
                        int idx = this.selector.getFocusedIndex();
                        if ((idx >= 0) && (idx < charaGroups.length)) {
                            MoveSlot flagList = cellRects[idx];

                            cursorSlot.setOffset(flagList.posX, flagList.posY);
                            cursorSlot.setEnabled(true);
                        }

                        // A confirmed cell becomes charaIndex, its focus position is saved to
                        // tickCounter for resetLayout to restore, and the focus is cleared so it
                        // does not carry into the thumbnail level.
                        if (this.selector.isFocused()) {

                            EngineCore.soundManager.playEnterSe();
                            idx = this.selector.getFocusedIndex();

                            LogUtil.debug("タッチで選択された" + idx);

                            this.charaIndex = idx;
                            MoveSlot flagList = cellRects[this.charaIndex];

                            cursorSlot.setOffset(flagList.posX, flagList.posY);
                            cursorSlot.setFrameSize(240, 144);
                            this.state = CgScreenPhase.PREPARE_CG_SEL;

                            if (this.cgData != null) {
                                this.cgData.tickCounter = this.selector.resetFocus();

                                LogUtil.info(new StringBuilder().append("kiro pass : ").append(this.cgData.tickCounter).toString());
                            }
                            this.selector.setFocusedId(-1);
                        } else if ((this.selector.isSecondaryKeyDown()) || (this.actionDone)) {

                            // Back on the cell level ends the main loop, which leads to the
                            // fade-out and the return to the title state.
                            EngineCore.soundManager.playCancelSe();
                            finished = true;
                            if (this.cgData != null) {
                                this.cgData.tickCounter = this.selector.resetFocus();

                                LogUtil.info(new StringBuilder().append("kiro pass : ").append(this.cgData.tickCounter).toString());
                            }
                        }
                        break;
                    // A one-frame step that drops stale back presses before the blink on the
                    // chosen cell.
                    case PREPARE_CG_SEL:
                        this.actionDone = false;
                        this.state = CgScreenPhase.CHARA_SEL_EFFECT;
                        break;
                    case CG_SEL:

                        // When update returns prevButton or nextButton, that arrow's glow is lit;
                        // the branches below may clear and relight it in the same frame.
                        int ret = this.gridView.update(this.selector);
                        if (ret == this.prevButton) {
                            this.gridView.setLeftGlowVisible(true);
                        } else if (ret == this.nextButton) {
                            this.gridView.setRightGlowVisible(true);
                        }

                        idx = this.selector.getFocusedIndex();
                        if (idx != -1) {
                            // Back from the thumbnails saves this group's current page and focus
                            // into the parent, which loadPage reads to reopen at the same place,
                            // and returns to the cell level.
                            if ((this.selector.isSecondaryKeyDown()) || (this.actionDone)) {

                                EngineCore.soundManager.playCancelSe();
                                thumnailSlot.setEnabled(false);

                                this.state = CgScreenPhase.PREPARE_CHARA_SEL;
                                if (this.cgData != null) {
                                    this.cgData.unlockFlags[this.charaIndex] = this.gridView.currentPage;
                                    this.cgData.cgFlags[this.charaIndex] = this.selector.resetFocus();
                                }
                            } else if (!(this.gridView.isAnimating())) {
                                // While no page animation runs, both glows are cleared and relit
                                // only for the focused arrow; a confirmed arrow turns one page,
                                // and consumeFocus with setFocusedId(-1) clears the confirm after
                                // that turn.
                                this.gridView.setLeftGlowVisible(false);
                                this.gridView.setRightGlowVisible(false);

                                if (idx == this.prevButton) {
                                    this.gridView.setLeftGlowVisible(true);
                                    thumnailSlot.setEnabled(false);
                                    if (this.selector.isFocused()) {
                                        this.selector.consumeFocus();
                                        if (!(this.gridView.isAnimating())) {
                                            this.gridView.scrollPrev(true);
                                        }
                                        this.selector.setFocusedId(-1);
                                    }
                                } else if (idx == this.nextButton) {
                                    this.gridView.setRightGlowVisible(true);
                                    thumnailSlot.setEnabled(false);
                                    if (this.selector.isFocused()) {
                                        this.selector.consumeFocus();
                                        if (!(this.gridView.isAnimating())) {
                                            this.gridView.scrollNext(true);
                                        }
                                        this.selector.setFocusedId(-1);
                                    }
                                } else if ((idx >= 0) && (idx < 16)) {
                                    // Indexes 0 to 15 are slots of the current page; the highlight
                                    // sits on the slot's point from thumbPoints.
                                    thumnailSlot.setOffset(this.thumbPoints[idx].x, this.thumbPoints[idx].y);
                                    thumnailSlot.setEnabled(true);
                                }
                            }

                        } else if ((this.selector.isSecondaryKeyDown()) || (this.actionDone)) {

                            // With no focus, back behaves the same as in the focused branch above.
                            EngineCore.soundManager.playCancelSe();
                            thumnailSlot.setEnabled(false);

                            this.state = CgScreenPhase.PREPARE_CHARA_SEL;
                            if (this.cgData != null) {
                                this.cgData.unlockFlags[this.charaIndex] = this.gridView.currentPage;
                                this.cgData.cgFlags[this.charaIndex] = this.selector.resetFocus();
                            }
                        } else {
                            // No focus and no back: both arrow glows are turned off.
                            this.gridView.setLeftGlowVisible(false);
                            this.gridView.setRightGlowVisible(false);
                        }

                        // A pending pick starts the blink on the focused thumbnail once the viewer
                        // is ready; if getInstance fails the flag stays set and this check repeats
                        // next frame.
                        if ((this.pendingSelect) && (this.scroller.getInstance())) {
                            this.pendingSelect = false;
                            this.state = CgScreenPhase.SELECT_EFFECT;
                            thumnailSlot.setOffset(this.thumbPoints[idx].x, this.thumbPoints[idx].y);
                            thumnailSlot.setEnabled(true);
                        }

                        // Hides the thumbnail highlight on every frame a page turn is animating,
                        // after all the branches above have run.
                        if (this.gridView.isAnimating()) {
                            thumnailSlot.setEnabled(false);
                        }
                        break;
                    // Blinks the cell cursor for cursorBlinkEnd frames, then builds the thumbnail
                    // level. With a tick of 9 and an end of 24 frames, the cursor is lit for
                    // stoppers 0 to 3, 9 to 12 and 18 to 21.
                    case CHARA_SEL_EFFECT:
                        if (stopper >= cursorBlinkEnd) {
                            cursorSlot.setEnabled(false);
                            stopper = 0;

                            // The thumbnail grid is built on the cursor layer.
                            loadPage(layerCursorSlotTx);
                            this.gridView.setCurrentPageActive(true);

                            for (int i = 0; i < frameEnd; i++) {
                                sMask.setAlpha(255 - i * 255 / frameEnd);
                            }
                            sMask.setAlpha(0);

                            this.state = CgScreenPhase.CG_SEL;
                        } else {
                            cursorSlot.setEnabled(stopper % cursorBlinkTick < cursorBlinkHalf);
                            stopper++;
                        }
                        break;
                    // Same blink as CHARA_SEL_EFFECT, on the chosen thumbnail; afterwards the
                    // focus is cleared so CG_SEL does not read the same pick when the viewer
                    // closes.
                    case SELECT_EFFECT:
                        if (stopper >= cursorBlinkEnd) {
                            thumnailSlot.setEnabled(false);
                            stopper = 0;

                            this.state = CgScreenPhase.CG_VIEW;
                            this.selector.consumeFocus();
                            this.selector.setFocusedId(-1);
                        } else {
                            thumnailSlot.setEnabled(stopper % cursorBlinkTick < cursorBlinkHalf);
                            stopper++;
                        }
                        break;
                    case CG_VIEW:
                        // Blocks, yielding frames, until the viewer closes; then the grid level
                        // resumes and frame is reset.
                        scrollPage();

                        this.state = CgScreenPhase.CG_SEL;
                        frame = 0;
                        break;
                    default:
                        break;
                }

                frame++;
                // Wraps before int overflow; frame only drives the fades, which compare it with
                // frameEnd.
                if (frame >= 2147483647) {
                    frame = 0;
                }

                // Hands control back for one frame; every state except PREPARE_CHARA_SEL passes
                // through here on each loop.
                yieldNode();

                // A stop request ends the loop like back on the cell level; the fade-out below
                // still runs while the scene is active.
                if (shouldStop()) {
                    finished = true;
                }
            }

            // Fade-out: the mask is re-enabled and raised from 0 to 255 over frameEnd frames, the
            // reverse of LOAD.
            frame = 0;
            finished = false;
            sMask.setAlpha(0);
            sMask.setEnabled(true);

            while ((isActive()) && (!finished)) {
                sMask.setAlpha(frame * 255 / frameEnd);

                if (frame > frameEnd) {
                    sMask.setAlpha(255);

                    finished = true;
                }

                frame++;
                if (frame >= 2147483647) {
                    frame = 0;
                }

                yieldNode();

                if (shouldStop()) {
                    finished = true;
                }
            }
            // Hands control back to the title: the parent's state and return mode are set to TITLE
            // and its script path is reset.
            this.gridView.clear();
            if (this.cgData != null) {
                this.cgData.setState(TaskState.TITLE);

                this.cgData.setFromMode(TaskState.TITLE);

                this.cgData.resetScriptPath();
            }

            // Items of the last group are reset here with a null check; release then frees the
            // resources.
            if (this.labelItems != null) {
                for (DigitCounter l : this.labelItems) {
                    if (l != null) l.reset();
                }
            }
        }

        // Runs on every path, including a failed getInstance, which skips everything above.
        release();
    }

    /**
     * Per-cell label sheets, fixed in the constructor.
     */
    private final LabelEntry2[][] labelTextures;
    /**
     * The 16 slot positions of a thumbnail page, shared by loadPage and CG_SEL.
     */
    final Point[] thumbPoints;
    /**
     * Items of the group loaded last, one per entry; reset on each loadPage and on exit.
     */
    private DigitCounter[] labelItems;
    /**
     * Indexed by CharaSelectLabel ordinal; true once that texture slot holds its label sheet in
     * the current allocation.
     */
    private boolean[] loadedTextures;

    @Override
    public void onBack() {
        // Only sets a flag; the frame loop treats it like the secondary key in CHARA_SEL and
        // CG_SEL, and the end of LOAD and the PREPARE states clear it.
        this.actionDone = true;
    }
}
