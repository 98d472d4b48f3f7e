/*
 * Builds java.lang.reflect.Proxy instances for EasrNativeEngine and EasrEngine whose handlers
 * forward each interface call to the static method of easrNativeJni or easrJni with the same name
 * and parameter types. Each handler renders the arguments into a short text, logs one line before
 * and one after the call through a shared Logger, and runs the call under the JniProxyFactory
 * class lock, so calls through the two proxies never run at the same time. When debugDumpEnabled
 * is true, the handlers also open, fill and close one shared PCM dump stream, chosen by whether
 * the target name contains WakeUpInitial, WakeUpDecode or Free.
 */
package com.baidu.speech.easr;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JniProxyFactory {
    /**
     * Shared by both proxies; the static block turns it off, and a call raises it to ALL once
     * Log.isLoggable reports debug level for the tag, with no shown code lowering it again.
     */
    private static final Logger LOGGER = Logger.getLogger("jni_easr");
    private static final String LOG_TAG = "jni_easr";
    /**
     * Read by both handlers after every call; while false, no dump file is opened or written.
     */
    static boolean debugDumpEnabled = false;
    /**
     * Opened by a WakeUpInitial call, written by WakeUpDecode calls and closed by a Free call, so
     * with dumping on, a decode before any initial call would dereference null.
     */
    static DataOutputStream debugDumpStream;

    static {
        // Keeps logging silent from class load until a call sees the tag enabled.
        LOGGER.setLevel(Level.OFF);
    }

    /**
     * Each call on the returned proxy is resolved and invoked again through reflection, and
     * nothing is cached between calls.
     */
    public static EasrNativeEngine createEasrNativeEngine() {
        InvocationHandler invocationHandler = new InvocationHandler() {
            // Log level for a target method name; any name not listed falls back to INFO, and only
            // WakeUpDecode is listed here.
            HashMap<String, Level> levels = new HashMap<>();

            {
                this.levels.put("WakeUpDecode", Level.WARNING);
            }

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // The value 3 is Log.DEBUG, and the check runs on every call, so enabling the tag
                // at runtime takes effect on the next call.
                if (Log.isLoggable("jni_easr", 3)) {
                    JniProxyFactory.LOGGER.setLevel(Level.ALL);
                }

                StringBuilder sb = new StringBuilder();
                // Proxy passes null args for methods without parameters, which leaves the argument
                // text empty.
                if (args != null) {
                    Object[] argArray = args;
                    int argCount = args.length;

                    int chunkIndex;
                    for (int argIndex = 0; argIndex < argCount; ++argIndex) {
                        Object arg = argArray[argIndex];
                        if (arg instanceof byte[]) {
                            sb.append("bytes-" + ((byte[]) arg).length);
                        } else if (arg instanceof short[]) {
                            sb.append("short-" + ((short[]) arg).length);
                        } else if (arg instanceof int[]) {
                            int[] ints = (int[]) arg;
                            sb.append("int-" + ints.length);
                            sb.append("-");
                            sb.append(Arrays.toString(Arrays.copyOf(ints, Math.min(ints.length, 20))));
                        } else if (arg instanceof byte[][]) {
                            byte[][] chunks = (byte[][]) arg;
                            sb.append("[");
                            byte[][] chunkArray = chunks;
                            int chunkCount = chunks.length;

                            for (chunkIndex = 0; chunkIndex < chunkCount; ++chunkIndex) {
                                byte[] aData = chunkArray[chunkIndex];
                                boolean allBlank = true;

                                // Only the first min(10, length) bytes are tested, so an empty
                                // chunk, or one holding zeros in bytes 0 to 9 and data at byte 12,
                                // prints as "-".
                                for (int j = 0; j < Math.min(10, aData.length); ++j) {
                                    if (aData[j] != 0) {
                                        allBlank = false;
                                        break;
                                    }
                                }

                                if (allBlank) {
                                    sb.append("-,");
                                } else {
                                    // Decodes the whole chunk, trailing zero bytes included, not
                                    // just the ten bytes tested above.
                                    sb.append(new String(aData, "UTF-8") + ",");
                                }
                            }

                            sb.append("]");
                        } else if (arg instanceof String) {
                            sb.append("\"" + arg + "\"");
                        } else {
                            sb.append("" + arg);
                        }

                        sb.append(", ");
                    }
                }

                // Drops the final ", " separator, so the arguments "x" and 5 render as "x" in
                // quotes followed by ", 5".
                if (sb.length() > 2) {
                    sb.delete(sb.length() - 2, sb.length());
                }

                // getMethod throws NoSuchMethodException at call time when no public easrNativeJni
                // method matches, and invoke with a null receiver works only for static methods.
                Method target = easrNativeJni.class.getMethod(method.getName(), method.getParameterTypes());
                Level level = this.levels.get(target.getName());
                if (level == null) {
                    level = Level.INFO;
                }

                Object ret;
                // The outer lock keeps the calling and called lines of one native engine call
                // together with its invocation, and the inner lock is the one the EasrEngine proxy
                // also takes.
                synchronized (easrNativeJni.class) {
                    JniProxyFactory.LOGGER.log(level, "#" + Thread.currentThread().getId() + " easrNativeJni calling " + target.getName() + "(" + sb + "):");
                    synchronized (JniProxyFactory.class) {
                        // An exception thrown by the target arrives wrapped in
                        // InvocationTargetException, a checked type the interface does not
                        // declare, so the proxy rethrows it as UndeclaredThrowableException.
                        ret = target.invoke(null, args);
                    }

                    JniProxyFactory.LOGGER.log(level, "#" + Thread.currentThread().getId() + " easrNativeJni called  " + target.getName() + "(" + sb + "):" + ret);
                }

                // With debugDumpEnabled set, a call whose easrNativeJni name contains WakeUpDecode
                // appends its first length samples to the shared dump stream, which must already
                // have been opened by a WakeUpInitial call.
                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("WakeUpInitial")) {
                    // Runs after the call returns, whatever its result, and a new FileOutputStream
                    // truncates an earlier dump file at that relative path.
                    JniProxyFactory.debugDumpStream = new DataOutputStream(new FileOutputStream("sdcard/wp.pcm"));
                }

                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("WakeUpDecode")) {
                    // Assumes the first two arguments are a short array and a boxed int count; any
                    // other types fail the casts with ClassCastException.
                    short[] samples = (short[]) args[0];
                    Integer sampleCount = (Integer) args[1];

                    for (int index = 0; index < sampleCount.intValue(); ++index) {
                        // DataOutputStream writes each sample big-endian as two bytes, so a count
                        // of 160 adds 320 bytes to the file.
                        JniProxyFactory.debugDumpStream.writeShort(samples[index]);
                    }
                }

                // Matches any target name containing Free, and closes the stream after that call
                // has returned.
                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("Free")) {
                    JniProxyFactory.debugDumpStream.close();
                }

                // Proxy unboxes or casts ret to the interface method's declared return type.
                return ret;
            }
        };
        return (EasrNativeEngine) Proxy.newProxyInstance(EasrNativeEngine.class.getClassLoader(), new Class[]{EasrNativeEngine.class}, invocationHandler);
    }

    /**
     * Works like createEasrNativeEngine but resolves targets on easrJni and does not take the
     * easrJni class lock.
     */
    public static EasrEngine createEasrEngine() {
        InvocationHandler invocationHandler = new InvocationHandler() {
            HashMap<String, Level> levels = new HashMap<>();

            {
                // The listed bdeasr names log at WARNING and every other easrJni target logs at
                // INFO.
                this.levels.put("bdeasrSetParam", Level.WARNING);
                this.levels.put("bdeasrSetSlot", Level.WARNING);
                this.levels.put("bdeasrInitial", Level.WARNING);
                this.levels.put("bdeasrBuildSlot", Level.WARNING);
                this.levels.put("bdeasrStartRecognition", Level.WARNING);
                this.levels.put("bdeasrStopRecognition", Level.WARNING);
                this.levels.put("bdeasrExit", Level.WARNING);
            }

            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (Log.isLoggable("jni_easr", 3)) {
                    JniProxyFactory.LOGGER.setLevel(Level.ALL);
                }

                StringBuilder sb = new StringBuilder();
                if (args != null) {
                    Object[] argArray = args;
                    int argCount = args.length;

                    int chunkIndex;
                    for (int argIndex = 0; argIndex < argCount; ++argIndex) {
                        Object arg = argArray[argIndex];
                        if (arg instanceof byte[]) {
                            sb.append("bytes-" + ((byte[]) arg).length);
                        } else if (arg instanceof short[]) {
                            sb.append("short-" + ((short[]) arg).length);
                        } else if (arg instanceof int[]) {
                            int[] ints = (int[]) arg;
                            sb.append("int-" + ints.length);
                            sb.append("-");
                            sb.append(Arrays.toString(Arrays.copyOf(ints, Math.min(ints.length, 20))));
                        } else if (arg instanceof byte[][]) {
                            byte[][] chunks = (byte[][]) arg;
                            sb.append("[");
                            byte[][] chunkArray = chunks;
                            int chunkCount = chunks.length;

                            for (chunkIndex = 0; chunkIndex < chunkCount; ++chunkIndex) {
                                byte[] aData = chunkArray[chunkIndex];
                                boolean allBlank = true;

                                for (int j = 0; j < Math.min(10, aData.length); ++j) {
                                    if (aData[j] != 0) {
                                        allBlank = false;
                                        break;
                                    }
                                }

                                if (allBlank) {
                                    sb.append("-,");
                                } else {
                                    sb.append(new String(aData, "UTF-8") + ",");
                                }
                            }

                            sb.append("]");
                        } else if (arg instanceof String) {
                            sb.append("\"" + arg + "\"");
                        } else {
                            sb.append("" + arg);
                        }

                        sb.append(", ");
                    }
                }

                if (sb.length() > 2) {
                    sb.delete(sb.length() - 2, sb.length());
                }

                // The same exact-type lookup, but against easrJni, so EasrEngine names and
                // parameter types have to match that class.
                Method target = easrJni.class.getMethod(method.getName(), method.getParameterTypes());
                Level level = this.levels.get(target.getName());
                if (level == null) {
                    level = Level.INFO;
                }

                // Logged outside any lock, so the lines of concurrent EasrEngine calls may
                // interleave even though the invocations themselves are serialized.
                JniProxyFactory.LOGGER.log(level, "#" + Thread.currentThread().getId() + " easrJni calling " + target.getName() + "(" + sb + "):");
                Object ret;
                synchronized (JniProxyFactory.class) {
                    ret = target.invoke(null, args);
                }

                JniProxyFactory.LOGGER.log(level, "#" + Thread.currentThread().getId() + " easrJni called  " + target.getName() + "(" + sb + "):" + ret);
                // Uses the same static stream as the other handler, so a WakeUpInitial through
                // either proxy opens the file that both proxies then write to.
                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("WakeUpInitial")) {
                    JniProxyFactory.debugDumpStream = new DataOutputStream(new FileOutputStream("sdcard/wp.pcm"));
                }

                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("WakeUpDecode")) {
                    short[] samples = (short[]) args[0];
                    Integer sampleCount = (Integer) args[1];

                    for (int index = 0; index < sampleCount.intValue(); ++index) {
                        JniProxyFactory.debugDumpStream.writeShort(samples[index]);
                    }
                }

                if (JniProxyFactory.debugDumpEnabled && target.getName().contains("Free")) {
                    JniProxyFactory.debugDumpStream.close();
                }

                return ret;
            }
        };
        // The proxy class is defined in EasrNativeEngine's class loader, which must be able to see
        // EasrEngine, or newProxyInstance throws IllegalArgumentException.
        return (EasrEngine) Proxy.newProxyInstance(EasrNativeEngine.class.getClassLoader(), new Class[]{EasrEngine.class}, invocationHandler);
    }
}
