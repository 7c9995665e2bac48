/*
 * Builds a fixed table of five reply lists, each wrapped in a ChoiceSet that points back to this
 * table, plus a ten-entry ladder of indexes. The constructor wraps replyListA through replyListE
 * in that order, so the set at position n in choiceSets holds the n-th list, and then fills the
 * ladder. Every ladder value from 0 to 4 falls within the five positions of choiceSets.
 */
package jp.co.sellenix.grisaia.data;

import java.util.ArrayList;
import java.util.Vector;

public class ChoiceTable {
    
    /**
     * Every list has nine entries and holds the marker KIDOKU at one position, which moves later
     * from list to list: 4 in A, 5 in B, 6 in C, and 7 in D and E.
     */
    static String[] replyListA  = {
                "",
                "",
                "",
                "金を受け取る", // 3
                "KIDOKU",
                "",
                "",
                "",
                ""
    };
    static final String[] replyListB  = {
                "",
                "",
                "",
                "金を受け取らない", // 3
                "有無を言わせぬ勢いで、噛み付くように激しく唇を奪う", // 4
                "KIDOKU",
                "",
                "",
                ""
    };
    static final String[] replyListC  = {
                "幸を手伝う", // 0
                "",
                "幸を手伝う",
                "金を受け取らない", // 3
                "ここでコイツの口車に乗って調子付かせる訳には行かない", // 4
                "幸を褒める",
                "KIDOKU",
                "",
                ""
    };
    static final String[] replyListD  = {
                "",
                "",
                "",
                "金を受け取らない", // 3
                "ここでコイツの口車に乗って調子付かせる訳には行かない", // 4
                "別の条件を要求する", // 5
                "オマエに聞きたいことがある。", // 6
                "KIDOKU",
                ""
    };
    static final String[] replyListE  = {
                "",
                "",
                "",
                "金を受け取らない", // 3
                "ここでコイツの口車に乗って調子付かせる訳には行かない", // 4
                "別の条件を要求する", // 5
                "いや、なんでもない。", // 6
                "KIDOKU",
                ""
    };
    
    private Vector choiceSets = null;
    ChoiceTable(){
        choiceSets = new Vector();
        
        ChoiceSet newChoice = new ChoiceSet(this, ChoiceTable.replyListA);
        choiceSets.add(newChoice);
        newChoice = new ChoiceSet(this, ChoiceTable.replyListB);
        choiceSets.add(newChoice);
        newChoice = new ChoiceSet(this, ChoiceTable.replyListC);
        choiceSets.add(newChoice);
        newChoice = new ChoiceSet(this, ChoiceTable.replyListD);
        choiceSets.add(newChoice);
        newChoice = new ChoiceSet(this, ChoiceTable.replyListE);
        choiceSets.add(newChoice);
        
        this.buildLadder();
    }
    
    /**
     * The initializer runs before the constructor body even though the field is declared below it,
     * so the list already exists when the constructor calls buildLadder.
     */
    private ArrayList ladder   = new ArrayList();
    private int selectedIndex  = 0;
    private int pageCount      = 0;
    /**
     * Appends without clearing, so each further call adds another ten entries after the first ten.
     */
    public void buildLadder() {
        ladder.add(0);
        ladder.add(1);
        ladder.add(2);
        ladder.add(3);
        ladder.add(4);
        ladder.add(4);
        ladder.add(3);
        ladder.add(2);
        ladder.add(1);
        ladder.add(0);
    }
}
