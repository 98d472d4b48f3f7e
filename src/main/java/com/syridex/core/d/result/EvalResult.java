/*
 * Base data holder for an evaluation result, carrying error state, language, duration, an overall
 * score, a comment and the Sentence entries.
 */
package com.syridex.core.d.result;

import java.util.ArrayList;

/**
 * 评测结果实体类
 */
public class EvalResult {

    //评测类型
    public String evalType;
    public int errorCode;
    public boolean garbled;
    public String exceptInfo;
    public String language;
    public int   duration;
    public ArrayList<com.syridex.core.d.phonetics.Sentence> sentences;
    public String comment;
    public float score;//总分
    public int errorType;
}
