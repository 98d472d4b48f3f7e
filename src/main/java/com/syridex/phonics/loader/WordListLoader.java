/*
 * Loads one unit's words and letters from the network and answers queries against the stored
 * response. nextWord walks the words with a cursor that wordAt also moves. The path methods map
 * word and letter ids to files inside the unit folder, which PhonicsFileCache keys by the item's
 * dataUrl.
 */
package com.syridex.phonics.loader;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.bean.WordsData;
import com.syridex.phonics.cache.PhonicsFileCache;

public class WordListLoader {
    public MenuItem item;
    public WordsData wordsData;
    /**
     * This cursor is shared by nextWord, wordAt and currentWordIndex, and holds the index that
     * nextWord returns next.
     */
    public int wordIndex = 0;

    public WordListLoader(MenuItem item) {
        this.item = item;
    }

    /**
     * 加载单词列表
     */
    public ApiRequest loadWords() {
        return ApiRequest.create(1, ApiConfig.API_URL)
            .setCache(false)
            .setResponseType(new TypeToken<WordsData>(){}.getType())
            .addParams("action", "spelling_words", "id", String.valueOf(item.id))
            .subscribe(new RxSubscriber<WordsData>() {
                @Override
                public void onNext(WordsData wordsData) {
                    handleResult(wordsData);
                }

                /**
                 * 解析返回数据
                 */
                public void handleResult(WordsData data) {
                    super.onNext(data);
                    // Stored here so the query methods below read this response.
                    wordsData = data;
                    RxBus.getInstance().post(data);
                }
            }.setShowLoading(true));
    }

    /**
     * 下一个单词
     *
     * @return 单词不存在返回null
     */
    public WordsData.Word nextWord() {
        if (wordsData != null && wordsData.words != null && wordsData.words.size() > wordIndex) {
            // Returns the word at the cursor, then advances it: with three words, successive calls
            // return indexes 0, 1 and 2, then null.
            return wordsData.words.get(wordIndex++);
        }

        return null;
    }

    /**
     * 最后一个单词
     */
    public WordsData.Word lastWord() {
        if (wordsData != null && wordsData.words != null) {
           return wordsData.words.get(wordsData.words.size() - 1);
        }

        return null;
    }

    /**
     * 指定位置的单词
     */
    public WordsData.Word wordAt(int wordIndex) {
        if (wordsData != null && wordsData.words != null && wordsData.words.size() > wordIndex) {
            // Moves the cursor without advancing it, so wordAt(2) followed by nextWord returns
            // word 2 twice and leaves the cursor at 3.
            this.wordIndex = wordIndex;
            return wordsData.words.get(wordIndex);
        }

        return null;
    }

    /**
     * 单词数量
     */
    public int wordCount() {
        if (wordsData != null && wordsData.words != null) {
            return wordsData.words.size();
        }

        return 0;
    }

    /**
     * 根据字母id得到字母
     */
    public WordsData.Letter letterById(int id) {
        if (wordsData == null || wordsData.abcs == null || wordsData.abcs.size() == 0) return null;
        // Linear scan; with duplicate ids, the first match in list order wins.
        for (WordsData.Letter letter : wordsData.abcs) {
            if (letter.id == id) {
                return letter;
            }
        }

        return null;
    }

    /**
     * 获取当前单词index
     */
    public int currentWordIndex() {
        return wordIndex;
    }

    /**
     * 字母图片地址
     */
    public String letterImageUrl(int wordIndex) {
        // The argument is matched against letter ids, not word positions.
        WordsData.Letter letter = letterById(wordIndex);
        if (letter == null) return null;
        return TextUtils.concat(wordsData.imageBase, "/", letter.imageName, ".png").toString();
    }

    public String letterImagePath(int wordIndex) {
        // The argument serves both as the lookup id and as the folder id under abc/.
        return PhonicsFileCache.getInstance().letterImagePath(item.dataUrl, wordIndex, letterById(wordIndex).imageName);
    }

    /**
     * 本地第一个单词图片
     */
    public String wordImagePath(int wordIndex) {
        // The unit's dataUrl is what names the cache folder, so it is passed as the key here.
        return PhonicsFileCache.getInstance().firstWordImage(item.dataUrl, wordIndex);
    }

    /**
     * 单词音频
     */
    public String wordAudioPath(int wordIndex) {
        return PhonicsFileCache.getInstance().firstWordAudio(item.dataUrl, wordIndex);
    }

    public String letterLongAudioPath(int position) {
        WordsData.Letter letter = letterById(position);
        // Letter audio lives at abc/<id>/audio/<name>.OGG inside the unit folder, and this method
        // uses the letter's longAudioName.
        return PhonicsFileCache.getInstance().letterAudioPath(item.dataUrl, position, letter.longAudioName);
    }

    public String letterAudioPath(int wordIndex) {
        WordsData.Letter letter = letterById(wordIndex);
        // Same path as letterLongAudioPath, but with the letter's audioName.
        return PhonicsFileCache.getInstance().letterAudioPath(item.dataUrl, wordIndex, letter.audioName);
    }
}
