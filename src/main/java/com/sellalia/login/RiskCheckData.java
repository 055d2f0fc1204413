package com.sellalia.login;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a suitability (risk) questionnaire: its text, its options (chooseItem), and the
 * answer given (answer for a single choice, chooses for a multiple one, as 1-based option numbers).
 */
public class RiskCheckData implements Serializable {
    public int orderNum;
    public int questNo;
    /** 0 single choice, 1 multiple choice. */
    public int questType;
    public String title;
    public String answer;
    public List<String> chooseItem = new ArrayList<>();
    public List<Integer> chooses = new ArrayList<>();

    /** The question numbered questNo in list, or null. */
    public static RiskCheckData getDataFromQuestNo(int questNo, List<RiskCheckData> list) {
        if (list != null) {
            for (RiskCheckData data : list) {
                if (data != null && data.questNo == questNo) {
                    return data;
                }
            }
        }
        return null;
    }
}
