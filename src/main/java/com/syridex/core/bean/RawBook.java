/*
 * Models one book payload: a nonce, an encoded book string, a quiz type code, a list of QuizData
 * pages, a download URL, a background image and an MD5, all public. Each level (RawBook, QuizData,
 * PageQuiz and Audio) is Parcelable, with a protected constructor that reads fields in the order
 * its writeToParcel writes them, plus a static CREATOR. Nested data is flattened in three ways:
 * quiz_data as a typed list, page_quiz as a generic list, and audio as a single Parcelable.
 */
package com.syridex.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.syridex.mark.UnMix;

import java.util.ArrayList;
import java.util.List;

public class RawBook implements Parcelable,UnMix{
    public String nonce;
    public String book_encoded;
    public int quiz_type;
    public List<QuizData> quiz_data;
    public String disney_down_url;
    public String background_img;
    public String file_md5;

    public RawBook() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order differs from the field order: quiz_data comes before disney_down_url,
        // and quiz_type comes after it. Only the match with the read order in the Parcel
        // constructor matters, so the two must change together.
        dest.writeString(nonce);
        dest.writeString(book_encoded);
        // writeTypedList stores each QuizData through its own writeToParcel without class names,
        // so the reader must supply QuizData.CREATOR. A null list is written as a marker and read
        // back as null.
        dest.writeTypedList(quiz_data);
        dest.writeString(disney_down_url);
        dest.writeInt(quiz_type);
        dest.writeString(background_img);
        dest.writeString(file_md5);
    }


    protected RawBook(Parcel in) {
        nonce = in.readString();
        book_encoded = in.readString();
        quiz_data = in.createTypedArrayList(QuizData.CREATOR);
        disney_down_url = in.readString();
        quiz_type = in.readInt();
        background_img = in.readString();
        file_md5 = in.readString();
    }

    public static final Creator<RawBook> CREATOR = new Creator<RawBook>() {
        @Override
        public RawBook createFromParcel(Parcel in) {
            return new RawBook(in);
        }

        @Override
        public RawBook[] newArray(int size) {
            return new RawBook[size];
        }
    };


    public static class QuizData implements Parcelable,UnMix{
        /**
         * Three quiz type codes, 1 to 3, are declared here. Nothing in these classes compares
         * RawBook.quiz_type against them.
         */
        public static final int QUIZ_TYPE_JZ = 1;
        public static final int QUIZ_TYPE_DSN = 2;
        public static final int QUIZ_TYPE_OTHER = 3;

        public String audio_url;
        public String file_md5;
        public int page_num;
        public List<PageQuiz> page_quiz;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(audio_url);
            dest.writeString(file_md5);
            dest.writeInt(page_num);
            // writeList writes each PageQuiz as a generic value prefixed with its class name,
            // which is why the reader passes PageQuiz's class loader.
            dest.writeList(page_quiz);
        }
        public QuizData() {
        }
        protected QuizData(Parcel in) {
            audio_url = in.readString();
            file_md5 = in.readString();
            page_num = in.readInt();
            // The list is created before reading, so page_quiz is never null after unparceling,
            // even though quiz_data can be.
            page_quiz = new ArrayList<>();
            in.readList(page_quiz,PageQuiz.class.getClassLoader());
        }

        public static final Creator<QuizData> CREATOR = new Creator<QuizData>() {
            @Override
            public QuizData createFromParcel(Parcel in) {
                return new QuizData(in);
            }

            @Override
            public QuizData[] newArray(int size) {
                return new QuizData[size];
            }
        };


        public static class PageQuiz implements Parcelable,UnMix{
            public int id;
            public int score;
            public String en;
            public String cn;
            public Audio audio;

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(score);
                dest.writeString(en);
                dest.writeString(cn);
                // writeParcelable stores the Audio class name before its ints, or a null marker
                // when audio is null, which readParcelable turns back into null.
                dest.writeParcelable(audio, flags);
            }
            public PageQuiz() {
            }
            protected PageQuiz(Parcel in) {
                id = in.readInt();
                score = in.readInt();
                en = in.readString();
                cn = in.readString();
                audio = in.readParcelable(Audio.class.getClassLoader());
            }

            public static final Creator<PageQuiz> CREATOR = new Creator<PageQuiz>() {
                @Override
                public PageQuiz createFromParcel(Parcel in) {
                    return new PageQuiz(in);
                }

                @Override
                public PageQuiz[] newArray(int size) {
                    return new PageQuiz[size];
                }
            };


            public static class Audio implements Parcelable ,UnMix{
                public int begin;
                public int end;

                @Override
                public int describeContents() {
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeInt(begin);
                    dest.writeInt(end);
                }
                public Audio() {
                }
                protected Audio(Parcel in) {
                    begin = in.readInt();
                    end = in.readInt();
                }

                public static final Creator<Audio> CREATOR = new Creator<Audio>() {
                    @Override
                    public Audio createFromParcel(Parcel in) {
                        return new Audio(in);
                    }

                    @Override
                    public Audio[] newArray(int size) {
                        return new Audio[size];
                    }
                };
            }
        }
    }
}
