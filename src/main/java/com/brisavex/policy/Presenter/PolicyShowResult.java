/*
 * Holds four display strings, each starting empty rather than null.
 */
package com.brisavex.policy.Presenter;

public class PolicyShowResult {
    public String title = "";
    public String upperText = "";
    public String lowerText = "";
    public String note = "";
}
