/*
 * Sets the evaluation type to "read_sentence" and renders the result as Chinese-labelled text,
 * choosing a Chinese or English detail layout by language.
 */
package com.syridex.core.d.result;

import com.syridex.core.d.label.DetailText;

/**
 * 句子评测结果实体类
 */
public class SentenceResult extends EvalResult {

	public SentenceResult() {
		this.evalType = "read_sentence";
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		// Only the exact value "cn" selects the Chinese layout. A null language, or any other
		// value including "CN", falls to the English branch.
		if ("cn".equals(language)) { // 中文结果
			buf.append("[总体结果]\n").append("评测内容：" + comment + "\n")
					.append("朗读时长：" + duration + "\n")
					.append("总分：" + score + "\n\n")
					.append("[朗读详情]")
					.append(DetailText.formatChineseDetails(sentences));
		} else { // 英文结果
			// The garbled notice with exceptInfo appears only in the English branch, ahead of the
			// summary.
			if (garbled)
				buf.append("检测到乱读，").append("except_info:"+exceptInfo+"\n\n");
			
			buf.append("[总体结果]\n").append("评测内容：" + comment + "\n")
					.append("总分：" + score + "\n\n")
					.append("[朗读详情]")
					.append(DetailText.formatEnglishDetails(sentences));
		}
		return buf.toString();
	}
}
