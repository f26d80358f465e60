package jp.quadevex.jeextension.common.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * XML ファイルを読み取るクラスです。
 * <p>
 * 標準機能と、 JE Extension
 * の提供する機能で、 XML を Document(DOM) や、 {@link XMLNode} 形式で読み取ります。
 * </p>
 */
public final class XMLReader {

    /** パースオプション */
    private boolean parseValidation = false;

    /** ファイルエンコーディング */
    private String fileEncoding;

    /**
     * コンストラクタ
     * <p>
     * プロパティ ’file.encoding’ を元にファイルエンコーディングが決定されます。
     * 既定のエンコーディングを使用して新しい XMLReader を生成します。
     * </p>
     */
    public XMLReader() {
        // Uses the JVM default encoding from the file.encoding system property.
        this(System.getProperty("file.encoding"));
    }

    /**
     * コンストラクタ
     * <p>
     * 引数のエンコーディングに設定されて新しい XMLReader を生成します。
     * </p>
     * 
     * @param fileEncoding ファイルエンコーディング
     */
    public XMLReader(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

    /**
     * ファイルを XML として読み込みます。
     * <p>
     * 無効な XML の場合例外になります。
     * ({@link #readAsDocument(File)})
     * </p>
     * 
     * @param xmlFile XML ファイル
     * @return XML の XMLNode
     * @throws XMLException XML 関連で失敗した時
     */
    public XMLNode readAsXMLNode(File xmlFile) throws XMLException {
        Document doc = readAsDocument(xmlFile);
        XMLNodeBuilder builder = new XMLNodeBuilder(doc);
        return builder.build();
    }

    /**
     * 入力ストリームを XML として読み込みます。
     * <p>
     * 無効な XML の場合例外になります。
     * </p>
     * 
     * @param xmlStream XML 入力元
     * @return XML の XMLNode
     * @throws XMLException XML 関連で失敗した時
     */
    public XMLNode readAsXMLNode(InputStream xmlStream) throws XMLException {

        Document doc = readAsDocument(xmlStream);
        XMLNodeBuilder builder = new XMLNodeBuilder(doc);
        return builder.build();
    }

    /**
     * 入力ストリームを XML Document として読み込みます。
     * <p>
     * 検証を行うかどうかは {@link #setValidation(boolean)} の設定に従います。
     * </p>
     * 
     * @param xmlStream XML 入力元
     * @return XML の Document
     * @throws XMLException XML 関連で失敗した時
     */
    public Document readAsDocument(InputStream xmlStream) throws XMLException {
        try {
            // Bytes are decoded with fileEncoding before the parser sees them, so the encoding
            // named in the XML declaration does not decide the decoding.
            Reader r = new InputStreamReader(xmlStream, fileEncoding);

            InputSource source = new InputSource(r);

            DocumentBuilderFactory factory = DocumentBuilderFactory
                .newInstance();

            // Validation is off unless setValidation(true) was called on this reader.
            factory.setValidating(parseValidation);

            // 外部エンティティを読み込まない
            factory.setFeature(
                "http://xml.org/sax/features/external-general-entities", false);
            // A parser that does not support either feature makes setFeature throw, and the catch
            // below reports that as XMLException.
            factory.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false);

            DocumentBuilder builder = factory.newDocumentBuilder();

            return builder.parse(source);

        } catch (Exception e) {
            // Every failure, including an unknown encoding name, becomes an XMLException with the
            // original cause attached.
            throw new XMLException("Can't read xml file.", e);
        }
    }

    /**
     * ファイルを XML Document として読み込みます。
     * <p>
     * 検証を行うかどうかは {@link #setValidation(boolean)} の設定に従います。
     * </p>
     * 
     * @param xmlFile XML ファイル
     * @return XML の Document
     * @throws XMLException XML ファイルの読み込みに失敗した時
     */
    public Document readAsDocument(File xmlFile) throws XMLException {

        try {
            if (xmlFile.isDirectory()) {
                // Thrown inside the try, so the catch below wraps it again with the path in the
                // message.
                throw new XMLException(xmlFile + " is directory. must be a file.");
            }

            FileInputStream stream = new FileInputStream(xmlFile);
            // The stream is closed whether parsing succeeds or fails.
            try {
                return readAsDocument(stream);
            } finally {
                stream.close();
            }

        } catch (Exception e) {
            throw new XMLException(xmlFile.getPath() + " can't read.", e);
        }
    }

    /**
     * XML の検証を行うか設定します。
     * 
     * @param parseValidation 検証フラグ
     */
    public void setValidation(boolean parseValidation) {
        this.parseValidation = parseValidation;
    }

}
