/*
 * Base checked exception of the library, extended by XMLException; each constructor only passes
 * its message and cause, when given, to the matching Exception constructor.
 */
package jp.quadevex.jeextension.common;

/**
 * JE Extension ベースの例外クラスです。
 */
public class CommonException extends Exception {
    /** デフォルトのコンストラクタ */
    public CommonException() {
        super();
    }

    /** コンストラクタ */
    public CommonException(String message) {
        super(message);
    }

    /** コンストラクタ */
    public CommonException(String message, Throwable cause) {
        super(message, cause);
    }

    /** コンストラクタ */
    public CommonException(Throwable cause) {
        super(cause);
    }

}
