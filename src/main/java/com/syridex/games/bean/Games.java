/*
 * Holds a game list as it comes from the server: Games wraps a list of GameBean, and each GameBean
 * carries the settings for one game, including its activity_type, timing values, counts, and lists
 * of word cards or quiz questions. GameBean and its nested WordsBean, ResBean and QuizBean
 * implement Parcelable, so a game can be passed through an Android Parcel. Each writeToParcel and
 * its matching Parcel constructor must handle the same fields in the same order with the same read
 * and write types. A Parcel holds no field names, so one shifted value would misread every value
 * after it. The session classes in the logic package read the word and quiz entries.
 */
package com.syridex.games.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.List;

/**
 * 小游戏列表的数据类
 */
public class Games implements UnMix {
    /**
     * Left null until set. GameListManager copies this list's contents with addAll, which throws
     * on null, so a response must carry this list.
     */
    private List<GameBean> game;

    public List<GameBean> getGame() {
        return game;
    }

    public void setGame(List<GameBean> game) {
        this.game = game;
    }


    /**
     * Settings for one game. Any field added here must also be written in writeToParcel and read
     * back at the same position in GameBean(Parcel), or it is lost when the game passes through a
     * Parcel.
     */
    public static class GameBean implements Parcelable, UnMix {
        public static final String MOLE_SHOW_TYPE_IMAGE = "image";//地鼠中的图片类
        public static final String MOLE_SHOW_TYPE_AUDIO = "audio";//地鼠中的音频类
        public static final String ACTIVITY_TYPE_SKY = "sky";
        public static final String ACTIVITY_TYPE_MEMORY = "memory";//记忆翻牌
        public static final String ACTIVITY_TYPE_MOLE = "mole";   //地鼠
        public static final String ACTIVITY_TYPE_QUIZ = "quiz";   //测试

        /**
         * Android rebuilds GameBean instances from a Parcel through this static CREATOR field;
         * createFromParcel delegates to GameBean(Parcel), and newArray supplies typed arrays.
         */
        public static final Parcelable.Creator<GameBean> CREATOR = new Parcelable.Creator<GameBean>() {
            @Override
            public GameBean createFromParcel(Parcel source) {
                return new GameBean(source);
            }

            @Override
            public GameBean[] newArray(int size) {
                return new GameBean[size];
            }
        };

        private int mole_speed;
        private int memory_pattern;
        private int star_bonus;
        private String show_type;
        private int hint_overtime;
        private int play_times;
        private int id;
        private int cloud_speed;
        private int time;
        private int game_round;
        /**
         * Kind of game, stored as a plain String; the ACTIVITY_TYPE constants above give the
         * values this class defines for it.
         */
        private String activity_type;
        private List<String> interrupt_words;
        /**
         * Word cards for the game. WordGameSession reads at most the first ten of them, and its
         * returned lists hold these same WordsBean objects, so a card state set through one of
         * those lists also changes it here.
         */
        private List<WordsBean> words;
        private int quiz_goal;          //测试型游戏所需正确答题的数量
        private List<QuizBean> quiz_list;  //测试型游戏的题目列表

        public int getMole_speed() {
            return mole_speed;
        }

        public void setMole_speed(int mole_speed) {
            this.mole_speed = mole_speed;
        }

        public int getMemory_pattern() {
            return memory_pattern;
        }

        public void setMemory_pattern(int memory_pattern) {
            this.memory_pattern = memory_pattern;
        }

        public int getStar_bonus() {
            return star_bonus;
        }

        public void setStar_bonus(int star_bonus) {
            this.star_bonus = star_bonus;
        }

        public String getShow_type() {
            return show_type;
        }

        public void setShow_type(String show_type) {
            this.show_type = show_type;
        }

        public int getHint_overtime() {
            return hint_overtime;
        }

        public void setHint_overtime(int hint_overtime) {
            this.hint_overtime = hint_overtime;
        }

        public int getPlay_times() {
            return play_times;
        }

        public void setPlay_times(int play_times) {
            this.play_times = play_times;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCloud_speed() {
            return cloud_speed;
        }

        public void setCloud_speed(int cloud_speed) {
            this.cloud_speed = cloud_speed;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getGame_round() {
            return game_round;
        }

        public void setGame_round(int game_round) {
            this.game_round = game_round;
        }

        public String getActivity_type() {
            return activity_type;
        }

        public void setActivity_type(String activity_type) {
            this.activity_type = activity_type;
        }

        public List<String> getInterrupt_words() {
            return interrupt_words;
        }

        public void setInterrupt_words(List<String> interrupt_words) {
            this.interrupt_words = interrupt_words;
        }

        public List<WordsBean> getWords() {
            return words;
        }

        public void setWords(List<WordsBean> words) {
            this.words = words;
        }

        public int getQuiz_goal() {
            return quiz_goal;
        }

        public void setQuiz_goal(int quiz_goal) {
            this.quiz_goal = quiz_goal;
        }

        public List<QuizBean> getQuiz_list() {
            return quiz_list;
        }

        public void setQuiz_list(List<QuizBean> quiz_list) {
            this.quiz_list = quiz_list;
        }

        /**
         * One word card. WordGameSession.getImageWords compares type with TYPE_TEXT to drop text
         * cards and keeps all others, including cards whose type is null.
         */
        public static class WordsBean implements Parcelable, UnMix {
            public static final String TYPE_TEXT = "text";
            public static final String TYPE_IMAGE = "image";
            /**
             * Values for state. A new WordsBean starts at 0, which is STATE_BACK, because int
             * fields default to zero.
             */
            public static final int STATE_BACK = 0;
            public static final int STATE_FRONT = 1;
            public static final int STATE_DISAPPEAR = 2;

            public static final Parcelable.Creator<WordsBean> CREATOR = new Parcelable.Creator<WordsBean>() {
                @Override
                public WordsBean createFromParcel(Parcel source) {
                    return new WordsBean(source);
                }

                @Override
                public WordsBean[] newArray(int size) {
                    return new WordsBean[size];
                }
            };

            private String word;
            private String type;
            /**
             * Written with writeParcelable, which also handles a null ResBean, so a card without
             * media comes back from a Parcel with res still null.
             */
            private ResBean res;
            private int state;      //表示单词卡片的状态

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ResBean getRes() {
                return res;
            }

            public void setRes(ResBean res) {
                this.res = res;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public WordsBean() {
            }

            /**
             * Image and audio references for a word card, kept as two Strings in a fixed Parcel
             * order: image first, then audio.
             */
            public static class ResBean implements Parcelable, UnMix {
                public static final Parcelable.Creator<ResBean> CREATOR = new Parcelable.Creator<ResBean>() {
                    @Override
                    public ResBean createFromParcel(Parcel source) {
                        return new ResBean(source);
                    }

                    @Override
                    public ResBean[] newArray(int size) {
                        return new ResBean[size];
                    }
                };

                private String image;
                private String audio;

                public String getImage() {
                    return image;
                }

                public void setImage(String image) {
                    this.image = image;
                }

                public String getAudio() {
                    return audio;
                }

                public void setAudio(String audio) {
                    this.audio = audio;
                }

                /**
                 * Returns 0 because no file descriptors are written into the Parcel; the other
                 * Parcelable classes here return 0 for the same reason.
                 */
                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(this.image);
                    dest.writeString(this.audio);
                }

                public ResBean() {
                }

                /**
                 * Reads the two strings back in the order writeToParcel wrote them; swapping these
                 * lines would swap image and audio.
                 */
                protected ResBean(Parcel in) {
                    this.image = in.readString();
                    this.audio = in.readString();
                }
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.word);
                dest.writeString(this.type);
                // writeParcelable stores the class name ahead of the ResBean data, which is why
                // WordsBean(Parcel) must supply ResBean's class loader to read it back.
                dest.writeParcelable(this.res, flags);
                dest.writeInt(this.state);
            }

            protected WordsBean(Parcel in) {
                this.word = in.readString();
                this.type = in.readString();
                // The class loader lets the Parcel resolve the class name that writeParcelable
                // stored and find ResBean's CREATOR.
                this.res = in.readParcelable(ResBean.class.getClassLoader());
                this.state = in.readInt();
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes every field in a fixed order that GameBean(Parcel) mirrors. quiz_goal is placed
         * after game_round here, not in declaration order, and the constructor reads it from that
         * same spot.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mole_speed);
            dest.writeInt(this.memory_pattern);
            dest.writeInt(this.star_bonus);
            dest.writeString(this.show_type);
            dest.writeInt(this.hint_overtime);
            dest.writeInt(this.play_times);
            dest.writeInt(this.id);
            dest.writeInt(this.cloud_speed);
            dest.writeInt(this.time);
            dest.writeInt(this.game_round);
            dest.writeInt(this.quiz_goal);
            dest.writeString(this.activity_type);
            // A null list is written as a length of -1, which createStringArrayList and
            // createTypedArrayList in the constructor turn back into null, so null lists stay null
            // after a round trip.
            dest.writeStringList(this.interrupt_words);
            // Each WordsBean and QuizBean element is written through its own writeToParcel, so
            // changing a nested class's field order also changes this stream.
            dest.writeTypedList(this.words);
            dest.writeTypedList(this.quiz_list);
        }

        public GameBean() {
        }

        /**
         * Reads values back in exactly the order writeToParcel wrote them; the two typed lists are
         * rebuilt element by element through the nested classes' CREATOR fields.
         */
        protected GameBean(Parcel in) {
            this.mole_speed = in.readInt();
            this.memory_pattern = in.readInt();
            this.star_bonus = in.readInt();
            this.show_type = in.readString();
            this.hint_overtime = in.readInt();
            this.play_times = in.readInt();
            this.id = in.readInt();
            this.cloud_speed = in.readInt();
            this.time = in.readInt();
            this.game_round = in.readInt();
            this.quiz_goal = in.readInt();
            this.activity_type = in.readString();
            this.interrupt_words = in.createStringArrayList();
            this.words = in.createTypedArrayList(WordsBean.CREATOR);
            this.quiz_list = in.createTypedArrayList(QuizBean.CREATOR);
        }

        /**
         * One multiple-choice question: quiz_text holds the question, a, b and c hold the three
         * options, and answer names the correct option.
         */
        public static class QuizBean implements Parcelable, UnMix {
            public static final Parcelable.Creator<QuizBean> CREATOR = new Parcelable.Creator<QuizBean>() {
                @Override
                public QuizBean createFromParcel(Parcel source) {
                    return new QuizBean(source);
                }

                @Override
                public QuizBean[] newArray(int size) {
                    return new QuizBean[size];
                }
            };

            // a, b, c are the JSON keys of the three options
            private String a;
            /**
             * QuizGameSession.getAnswerIndex reads only the first character and subtracts 'a'. So
             * "b" gives 1, the index getOption uses for b, while an uppercase "B" gives 66 - 97 =
             * -31.
             */
            private String answer;
            private String c;
            private String b;
            private String quiz_text;

            public String getA() {
                return a;
            }

            public void setA(String a) {
                this.a = a;
            }

            public String getAnswer() {
                return answer;
            }

            public void setAnswer(String answer) {
                this.answer = answer;
            }

            public String getC() {
                return c;
            }

            public void setC(String c) {
                this.c = c;
            }

            public String getB() {
                return b;
            }

            public void setB(String b) {
                this.b = b;
            }

            public String getQuiz_text() {
                return quiz_text;
            }

            public void setQuiz_text(String quiz_text) {
                this.quiz_text = quiz_text;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * The Parcel order is a, answer, c, b, quiz_text. It is not the order of the option
             * letters, but QuizBean(Parcel) reads in the same order, and that match is what keeps
             * each value in its field.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.a);
                dest.writeString(this.answer);
                dest.writeString(this.c);
                dest.writeString(this.b);
                dest.writeString(this.quiz_text);
            }

            public QuizBean() {
            }

            protected QuizBean(Parcel in) {
                this.a = in.readString();
                this.answer = in.readString();
                this.c = in.readString();
                this.b = in.readString();
                this.quiz_text = in.readString();
            }

        }
    }

}
