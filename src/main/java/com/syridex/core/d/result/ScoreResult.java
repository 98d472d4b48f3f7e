/*
 * Adds a return value and a total score to EvalResult, and its toString prints only those two.
 */
package com.syridex.core.d.result;

/**
 * 评测结果总分实体类，继承自评测结果实体类
 */
public class ScoreResult extends EvalResult{
	
	public int returnValue;
	public float totalScore; //总分

	@Override
	public String toString() {
		return "返回值："+returnValue+"，"+
				"总分："+totalScore;
	}
}
