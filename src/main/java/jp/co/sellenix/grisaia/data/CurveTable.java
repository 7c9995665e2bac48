/*
 * Holds fixed vibration curves, each an array of VibrationStep entries wrapped in a
 * VibrationPattern, and hands them out by numeric id through one shared instance. findPreset maps
 * an id to one of these static patterns with a switch and returns null for any id it does not
 * list. The patterns are built once during class initialization, and the same objects come back on
 * every call, so all callers share them.
 */
package jp.co.sellenix.grisaia.data;

import jp.co.sellenix.androidlib.vibration.VibrationBase;
import jp.co.sellenix.androidlib.vibration.VibrationPattern;
import jp.co.sellenix.androidlib.vibration.VibrationStep;

public class CurveTable extends VibrationBase {

    /**
     * Created eagerly during class initialization, before the curve fields below are assigned;
     * that is harmless only because the constructor reads none of them, while findPreset reads
     * them at call time after initialization has finished.
     */
    private static CurveTable instance = new CurveTable();

    /**
     * Protected, so subclasses can be built and other classes in this package can call it too;
     * getInstance gives the shared object but is not the only way to get an instance.
     */
    protected CurveTable() {
        // do nothing
    }

    /**
     * Never returns null, because the field is set in its initializer and nothing here reassigns
     * it.
     */
    public static CurveTable getInstance() {
        return instance;
    }

    /**
     * The id alone picks the pattern: ids 100 to 109 go to curveA, C, E and so on through S, two
     * letters apart, and the remaining cases are single mappings. Any id not listed, such as 0 or
     * 110, falls to default and yields null, so callers must check the result. The returned
     * pattern is the shared static object itself, not a copy.
     */
    public VibrationPattern findPreset(final int id, final int key) {
        VibrationPattern preset = null;
        switch (id) {
            case 100:
                preset = curveA;
                break;
            case 101:
                preset = curveC;
                break;
            case 102:
                preset = curveE;
                break;
            case 103:
                preset = curveG;
                break;
            case 104:
                preset = curveI;
                break;
            case 105:
                preset = curveK;
                break;
            case 106:
                preset = curveM;
                break;
            case 107:
                preset = curveO;
                break;
            case 108:
                preset = curveQ;
                break;
            case 109:
                preset = curveS;
                break;
            case 120:
                preset = curveW;
                break;
            // The ids below 100 (12, 22, 1, 9, 42, 52) and those from 117 to 120 are scattered
            // rather than contiguous, so each new preset needs its own case, and a repeated case
            // label would not compile.
            case 12:
                preset = curveY;
                break;
            case 22:
                preset = curveAa;
                break;

            case 1:
                preset = curveCc;
                break;
            case 9:
                preset = curveHh;
                break;
            case 42:
                preset = curveDd;
                break;
                
            case 52:
                preset = curveBb;
                break;
                
            case 118:
                preset = curveEe;
                break;
            case 119:
                preset = curveU;
                break;
            case 117:
                preset = curveGg;
                break;
            default:
                break;
        }
        return preset;
    }

    /**
     * In every array here the first argument of each step starts at 0 and rises from step to step,
     * and the second lies between 0 and 1; all but curvePointsGg end on a step whose second value
     * is 0.
     */
    static final VibrationStep[] curvePointsA = new VibrationStep[] {
            new VibrationStep(0, 0.38f),
            new VibrationStep(6, 0.48f),
            new VibrationStep(8, 0.58f),
            new VibrationStep(11, 0.0),
    };
    /**
     * Each array must be declared above its pattern, because static initializers run in source
     * order and reading curvePointsA.length before the array is assigned would throw
     * NullPointerException. The count passed is always the array's own length, so adding or
     * removing a step needs no other edit.
     */
    static final VibrationPattern curveA = new VibrationPattern(curvePointsA.length, curvePointsA);

    static final VibrationStep[] curvePointsC = new VibrationStep[] {
            new VibrationStep(0, 0.5),
            new VibrationStep(3, 0.55f),
            new VibrationStep(11, 0.3f),
            new VibrationStep(13, 0.1f),
            new VibrationStep(14, 0),
    };
    static final VibrationPattern curveC = new VibrationPattern(curvePointsC.length, curvePointsC);

    static final VibrationStep[] curvePointsE = new VibrationStep[] {
            new VibrationStep(0, 0.3f),
            new VibrationStep(10, 0.26f),
            new VibrationStep(15, 0.13f),
            new VibrationStep(18, 0),
    };
    static final VibrationPattern curveE = new VibrationPattern(curvePointsE.length, curvePointsE);

    static final VibrationStep[] curvePointsG = new VibrationStep[] {
            new VibrationStep(0, 0.45f),
            new VibrationStep(7, 0.3f),
            new VibrationStep(8, 0),
    };
    static final VibrationPattern curveG = new VibrationPattern(curvePointsG.length, curvePointsG);

    static final VibrationStep[] curvePointsI = new VibrationStep[] {
            new VibrationStep(0, 0.46f),
            new VibrationStep(4, 0.35f),
            new VibrationStep(6, 0.25),
            new VibrationStep(11, 0),
    };
    static final VibrationPattern curveI = new VibrationPattern(curvePointsI.length, curvePointsI);

    /**
     * Two bursts: the second value falls from 0.37 to 0 by 6 and stays 0 at 11, then a second
     * burst at 0.36 from 26 ends at 0 at 32.
     */
    static final VibrationStep[] curvePointsK = new VibrationStep[] {
            new VibrationStep(0, 0.37f),
            new VibrationStep(5, 0.3f),
            new VibrationStep(6, 0),
            new VibrationStep(11, 0),
            new VibrationStep(26, 0.36f),
            new VibrationStep(31, 0.25),
            new VibrationStep(32, 0),
    };
    static final VibrationPattern curveK = new VibrationPattern(curvePointsK.length, curvePointsK);

    static final VibrationStep[] curvePointsM = new VibrationStep[] {
            new VibrationStep(0, 0.6f),
            new VibrationStep(6, 0.3f),
            new VibrationStep(7, 0),
    };
    static final VibrationPattern curveM = new VibrationPattern(curvePointsM.length, curvePointsM);

    static final VibrationStep[] curvePointsO = new VibrationStep[] {
            new VibrationStep(0, 0.6f),
            new VibrationStep(7, 0.3f),
            new VibrationStep(11, 0),
    };
    static final VibrationPattern curveO = new VibrationPattern(curvePointsO.length, curvePointsO);

    static final VibrationStep[] curvePointsQ = new VibrationStep[] {
            new VibrationStep(0, 0.32f),
            new VibrationStep(6, 0.35f),
            new VibrationStep(22, 0.15f),
            new VibrationStep(30, 0),
    };
    static final VibrationPattern curveQ = new VibrationPattern(curvePointsQ.length, curvePointsQ);

    static final VibrationStep[] curvePointsS = new VibrationStep[] {
            new VibrationStep(0, 0.25),
            new VibrationStep(2, 0.28f),
            new VibrationStep(15, 0.15f),
            new VibrationStep(22, 0.1f),
            new VibrationStep(25, 0),
    };
    static final VibrationPattern curveS = new VibrationPattern(curvePointsS.length, curvePointsS);

    /**
     * Four bursts, each closed by a zero step, start at 0, 44, 84 and 110; the last step is at
     * 118, and the table is reached through id 119.
     */
    static final VibrationStep[] curvePointsU = new VibrationStep[]{
            new VibrationStep(0, 0.3f),
            new VibrationStep(6, 0.5),
            new VibrationStep(7, 0),
            new VibrationStep(44, 0.45f),
            new VibrationStep(51, 0.6f),
            new VibrationStep(52, 0),
            new VibrationStep(84, 0.45f),
            new VibrationStep(91, 0.6f),
            new VibrationStep(93, 0),
            new VibrationStep(110, 0.45f),
            new VibrationStep(116, 0.55f),
            new VibrationStep(118, 0),
    };
    static final VibrationPattern curveU = new VibrationPattern(curvePointsU.length, curvePointsU);

    static final VibrationStep[] curvePointsW = new VibrationStep[]{
            new VibrationStep(0, 0.31f),
            new VibrationStep(4, 0.4f),
            new VibrationStep(6, 0),
    };
    static final VibrationPattern curveW = new VibrationPattern(curvePointsW.length, curvePointsW);

    /**
     * Unlike the other tables, this array and its pattern are public, so code outside the class
     * can use curveY directly as well as through id 12.
     */
    public static final VibrationStep[] curvePointsY = new VibrationStep[]{
            new VibrationStep(0, 0.75),
            new VibrationStep(6, 0.6),
            new VibrationStep(10, 0),
    };
    public static final VibrationPattern curveY = new VibrationPattern(curvePointsY.length, curvePointsY);

    static final VibrationStep[] curvePointsAa = new VibrationStep[]{
            new VibrationStep(0, 0.7f),
            new VibrationStep(8, 0.5),
            new VibrationStep(16, 0.1f),
            new VibrationStep(18, 0),
    };
    static final VibrationPattern curveAa = new VibrationPattern(curvePointsAa.length, curvePointsAa);

    static final VibrationStep[] curvePointsBb = new VibrationStep[]{
            new VibrationStep(0, 1),
            new VibrationStep(16, 0.78f),
            new VibrationStep(20, 0),
    };
    static final VibrationPattern curveBb = new VibrationPattern(curvePointsBb.length, curvePointsBb);

    static final VibrationStep[] curvePointsCc = new VibrationStep[]{
            new VibrationStep(0, 0.9f),
            new VibrationStep(6, 0),
    };
    static final VibrationPattern curveCc = new VibrationPattern(curvePointsCc.length, curvePointsCc);

    static final VibrationStep[] curvePointsDd = new VibrationStep[]{
            new VibrationStep(0, 1),
            new VibrationStep(14, 0.7f),
            new VibrationStep(20, 0),
    };
    static final VibrationPattern curveDd = new VibrationPattern(curvePointsDd.length, curvePointsDd);

    /**
     * Four bursts with falling peaks of 0.7, 0.6, 0.3 and 0.2, each followed by a zero step at 12,
     * 30, 50 and 70.
     */
    static final VibrationStep[] curvePointsEe = new VibrationStep[]{
            new VibrationStep(0, 0.7f),
            new VibrationStep(12, 0),
            new VibrationStep(20, 0.6f),
            new VibrationStep(30, 0),
            new VibrationStep(38, 0.3f),
            new VibrationStep(50, 0),
            new VibrationStep(58, 0.2f),
            new VibrationStep(70, 0),
    };
    static final VibrationPattern curveEe = new VibrationPattern(curvePointsEe.length, curvePointsEe);

    static final VibrationStep[] curvePointsFf = new VibrationStep[]{
            new VibrationStep(0, 1),
            new VibrationStep(14, 0.7f),
            new VibrationStep(20, 0),
    };
    static final VibrationPattern curveFf = new VibrationPattern(curvePointsFf.length, curvePointsFf);

    /**
     * Only two steps, both at 0.6, at 0 and 580, so unlike every other table it has no closing
     * step whose second value is 0.
     */
    static final VibrationStep[] curvePointsGg = new VibrationStep[]{
            new VibrationStep(0, 0.6f),
            new VibrationStep(580, 0.6f),
    };
    static final VibrationPattern curveGg = new VibrationPattern(curvePointsGg.length, curvePointsGg);

    /**
     * Starts at 1 and falls through 0.78 and 0.4 to 0 at 60; findPreset returns it for id 9.
     */
    static final VibrationStep[] curvePointsHh = new VibrationStep[]{
            new VibrationStep(0, 1),
            new VibrationStep(20, 0.78f),
            new VibrationStep(35, 0.4f),
            new VibrationStep(60, 0),
    };
    static final VibrationPattern curveHh = new VibrationPattern(curvePointsHh.length, curvePointsHh);
}
