/*
 * Thrown when XML reading, writing or document building fails; as a CommonException subclass it is
 * caught by handlers for that type, and each constructor forwards its arguments.
 */
package jp.quadevex.jeextension.common.xml;

import jp.quadevex.jeextension.common.CommonException;

/**
 * XML 処理に失敗した時の例外クラスです。
 */
public class XMLException extends CommonException {
    /** デフォルトのコンストラクタ */
    public XMLException() {
        super();
    }

    /** コンストラクタ */
    public XMLException(String message) {
        super(message);
    }

    /** コンストラクタ */
    public XMLException(String message, Throwable cause) {
        super(message, cause);
    }

    /** コンストラクタ */
    public XMLException(Throwable cause) {
        super(cause);
    }
}
