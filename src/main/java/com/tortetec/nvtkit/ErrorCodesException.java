/*
 * An exception that carries an optional array of integer codes along with a message and a message
 * detail, and always passes 0 as the single code to CodedBaseException. The array is copied when
 * it is stored and again when it is read, so later changes to the caller's array or to a returned
 * array never reach the stored codes. Only the no-argument constructor is public, and it leaves
 * the message, detail and codes all null.
 */
package com.tortetec.nvtkit;

import java.util.Arrays;

public final  class ErrorCodesException extends CodedBaseException {

    private static final long serialVersionUID = 5977529877145521757L;

    /**
     * Null means no codes were given, and a null argument stays null rather than becoming an empty
     * array.
     */
    private final int codes[];

    public ErrorCodesException() {
        this((String) null, (String) null, (int[]) null);
    }

    private ErrorCodesException(final String message,
                                final String messageDetail,
                                final int[] codes) {
        super(message, messageDetail, 0);
        this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
    }

    private ErrorCodesException(final String message,
                                final String messageDetail,
                                final int[] codes,
                                final Throwable cause) {
        super(message, messageDetail, 0, cause);
        this.codes = codes == null ? null : Arrays.copyOf(codes, codes.length);
    }

    private ErrorCodesException(final String message,
                                final int[] codes) {
        this(message, null, codes);
    }

    private ErrorCodesException(final String message,
                                final int[] codes,
                                final Throwable cause) {
        this(message, null, codes, cause);
    }

    private ErrorCodesException(final Throwable cause) {
        this(cause == null ? null : cause.toString(), null, null, cause);
    }

    private ErrorCodesException(final int[] codes) {
        this(null, null, codes);
    }

    private ErrorCodesException(final int[] codes, final Throwable cause) {
        this(cause == null ? null : cause.toString(), null, codes, cause);
    }

    private int[] getCodes() {
        return codes == null ? null : Arrays.copyOf(codes, codes.length);
    }
}
