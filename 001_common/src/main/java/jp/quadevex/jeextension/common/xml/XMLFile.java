package jp.quadevex.jeextension.common.xml;

import java.io.File;

import org.w3c.dom.Document;

/**
 * XML ファイルの読み込み、書き出しを行うクラスです。
 * <p>
 * このクラスは {@link XMLReader} {@link XMLWriter} のラッパークラスとして、
 * {@link XMLNode} や {@link Document} 等のの XML 形式のデータを読み込み、
 * XML 形式のデータをファイルに書き出す機能です。
 * </p>
 */
public class XMLFile {

    /** ファイルエンコーディング */
    protected String fileEncoding;

    /** XML ファイル */
    protected File currentFile;

    /**
     * コンストラクタ
     *
     * @param xmlFilePath XML ファイルのパス
     */
    public XMLFile(String xmlFilePath) {
        // Uses the JVM default encoding from the file.encoding system property for both reading
        // and writing.
        this(xmlFilePath, System.getProperty("file.encoding"));
    }

    /**
     * コンストラクタ
     *
     * @param xmlFilePath XML ファイルのパス
     * @param encoding ファイルエンコーディング
     */
    public XMLFile(String xmlFilePath, String encoding) {
        // Slashes become the platform separator, so a path like "conf/a.xml" also works where the
        // separator is a backslash.
        this(new File(xmlFilePath.replace('/', File.separatorChar)), encoding);
    }

    /**
     * コンストラクタ
     *
     * @param xmlFile ファイル
     */
    public XMLFile(File xmlFile) {
        this(xmlFile, System.getProperty("file.encoding"));
    }

    /**
     * コンストラクタ
     *
     * @param xmlFile ファイル
     * @param encoding ファイルエンコーディング
     */
    public XMLFile(File xmlFile, String encoding) {
        this.fileEncoding = encoding;

        // 対象のファイルを設定する
        this.currentFile = xmlFile;
        // Only a directory is rejected. A path that does not exist yet is accepted, so writeNode
        // or writeDocument can create the file.
        if (this.currentFile.isDirectory()) {
            // 対象のXMLファイルがディレクトリの場合エラーとする。
            throw new IllegalArgumentException(xmlFile.getPath()
                + " isn't File object." + " can't initiate except file path.");
        }
    }

    /**
     * XML ファイルを取得します。
     *
     * @return XML ファイル
     */
    public File getFile() {
        return this.currentFile;
    }

    /**
     * XMLDocument データをファイルに書き込みます。
     *
     * @param xmlDocument XML 形式のデータ
     * @throws XMLException XML 関連で失敗した時
     */
    public void writeDocument(Document xmlDocument) throws XMLException {
        // Each call makes a new writer with this object's encoding. Reads use the same encoding,
        // so a written file decodes the same way when read back.
        new XMLWriter(this.fileEncoding).write(this.currentFile, xmlDocument);

    }

    /**
     * XMLNode データをファイルに出力します。
     *
     * @param xmlNode XMLNode オブジェクト
     * @throws XMLException XML 関連で失敗した時
     */
    public void writeNode(XMLNode xmlNode) throws XMLException {
        new XMLWriter(this.fileEncoding).write(this.currentFile, xmlNode);

    }

    /**
     * ファイルを XMLNode として読み込みます。
     *
     * @return XMLNode オブジェクト
     * @throws XMLException XML 関連で失敗した時
     */
    public XMLNode readNode() throws XMLException {

        return new XMLReader(this.fileEncoding).readAsXMLNode(this.currentFile);
    }

    /**
     * ファイルを Document として読み込みます。
     *
     * @return Document オブジェクト
     * @throws XMLException XML 関連で失敗した時
     */
    public Document readDocument() throws XMLException {

        return new XMLReader(this.fileEncoding).readAsDocument(
            this.currentFile);
    }
}
