package jp.quadevex.jeextension.common.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.xml.serializer.SerializerBase;
import org.apache.xml.serializer.ToXMLStream;
import org.w3c.dom.Document;

/**
 * XML ファイルを書き込むクラスです。
 * <p>
 * Document(DOM) や、 {@link XMLNode} 形式で表現される XMLデータをファイルに書き込みます。
 * </p>
 */
public final class XMLWriter {

    /** ファイルエンコーディング */
    private String fileEncoding;

    /**
     * コンストラクタ
     * <p>
     * プロパティ ’file.encoding’ を元にファイルエンコーディングが決定されます。
     * 既定のエンコーディングを使用して新しい XMLWriter を生成します。
     * </p>
     */
    public XMLWriter() {
        // Uses the JVM default encoding from the file.encoding system property.
        this(System.getProperty("file.encoding"));
    }

    /**
     * コンストラクタ
     * 
     * @param fileEncoding ファイルエンコーディング
     */
    public XMLWriter(String fileEncoding) {
        this.fileEncoding = fileEncoding;
    }

    /**
     * XML ファイルに XMLNode データを書き出します。
     * 
     * @param xmlFile XML ファイル
     * @param rootNode ルート XMLNode
     * @throws XMLException XML 関連で失敗した時
     */
    public void write(File xmlFile, XMLNode rootNode) throws XMLException {

        try {
            XMLDocumentBuilder builder = new XMLDocumentBuilder(rootNode);

            // Any failure, unchecked ones included, is wrapped. An XMLException from the inner
            // write becomes the cause of a new one.
            write(xmlFile, builder.build());

        } catch (Exception e) {
            throw new XMLException(e);
        }

    }

    /**
     * XML ファイルに Document データを書き出します。
     * 
     * @param xmlFile XML ファイル
     * @param document Document
     * @throws XMLException 書き込みに失敗した時
     */
    public void write(File xmlFile, Document document) throws XMLException {

        try {
            // ドキュメント版数タイプ指定用
            String docTypeSystem = getDTD(document);

            SerializerBase serializer = getSerializerBase(xmlFile,
                docTypeSystem);

            try {
                // 出力処理
                Transformer transformer = getTransformer();
                // An identity transform replays the DOM as SAX events into the serializer, which
                // writes indented text to the file.
                transformer.transform(new DOMSource(document), new SAXResult(
                    serializer));
            } finally {
                // ライタをクローズする
                serializer.getWriter().close();
            }

        } catch (Exception e) {
            throw new XMLException("writer failed to write into file. "
                + "xmlFile=" + xmlFile.getPath() + " doc=" + document, e);
        }
    }

    /**
     * SerializerBase の取得処理を行います。
     * 
     * @param file 対象ファイル
     * @param docTypeSystem ドキュメント版数タイプ指定用
     * @return SerializerBase
     * @throws IOException 入出力エラーが発生した場合
     */
    private SerializerBase getSerializerBase(File file, String docTypeSystem)
        throws IOException {

        // Opening the stream creates or truncates the file at once, before the transform runs.
        OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file),
            fileEncoding);
        // XMLシリアライザ
        SerializerBase serializer = new ToXMLStream();
        // The same encoding is given to the writer and to the serializer, so the XML declaration
        // names the charset the bytes are actually written in.
        serializer.setWriter(writer);
        // インデントを有効にする
        serializer.setIndent(true);
        // インデント幅を設定する
        serializer.setIndentAmount(4);
        // 対象とするエンコーディングを設定する
        serializer.setEncoding(fileEncoding);
        // A DOCTYPE line is written only when a system id is given.
        if (docTypeSystem != null) {
            serializer.setDoctypeSystem(docTypeSystem);
        }
        return serializer;
    }

    /**
     * 変換処理を行います。
     * 
     * @return 変換
     * @throws TransformerException Transformer の生成に失敗した場合
     */
    private Transformer getTransformer() throws TransformerException {

        TransformerFactory factory = TransformerFactory.newInstance();
        // A transformer built without a stylesheet copies the source unchanged.
        Transformer transformer = factory.newTransformer();
        return transformer;
    }

    /**
     * DTDを取得します。
     * 
     * @return DTD
     */
    private String getDTD(Document document) {

        if (document.getDocumentElement().getNodeName().equals("xxxx")) {
        }

        return null;
    }

}
