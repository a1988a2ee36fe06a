package com.security.antivirus.scan.log;

public abstract class DebugTrace {

    // Formats the stack frame at the given depth as "pid[file | line | method] ".
    public static String getStackFrameInfo(int depth) {
        // Index 0 is this method and 1 its caller; a depth past the end of the stack throws
        // ArrayIndexOutOfBoundsException.
        StackTraceElement element = new Exception().getStackTrace()[depth];
        return android.os.Process.myPid() + new StringBuffer().append("[").append(element.getFileName()).append(" | ").append(element.getLineNumber()).append(" | ").append(element.getMethodName()).append("]").toString() + " ";
    }

    /**
     * Index 1 is the method that called this one.
     */
    public static String getCallerMethodName() {
        return new Exception().getStackTrace()[1].getMethodName();
    }
}
