package unnamed;

import com.neovisionaries.ws.client.FormatException;

/**
 * Decodes a DEFLATE bit stream from one nw buffer into another.
 */
public class DeflateDecoder
{
    ////////////////////////////////////////////////////////////
    // Public methods
    //////////////////
    /**
     * Decompress the bytes in the input buffer and write the
     * inflated bytes to the output buffer. If the input buffer
     * contains 2 or more streams and then the output buffer
     * contains the inflated bytes from the streams.
     *
     * @param in
     *         Input buffer. Bytes from the index 0 to the end index + 1
     *         are used for inflation.
     *
     * @param indexOfDeflateBlock
     *         The index of the bytes in the input buffer, from which
     *         inflation is started. Note that this is NOT the index of
     *         bits but the index of bytes.
     *
     * @param out
     *         Output buffer for the inflated bytes.
     *
     * @throws FormatException
     *         The input buffer is invalid.
     */
    public static void inflateFrom(nw in, int indexOfDeflateBlock, nw out) throws FormatException
    {
        // block: 圧縮ブロックの先頭インデックス（ビット単位）
        int[] block = new int[] {indexOfDeflateBlock * 8};

        // このストリームに BFINAL == 0 のブロックが存在する限り、繰り返す
        boolean isStreamContinued;
        // Blocks share one bit cursor in block[0]. Decoding stops after the final block, or when
        // the cursor has run past the input.
        do
        {
            isStreamContinued = inflateBlock(in, block, out);
        } while (isStreamContinued);
    } // method


    /**
     * This is equivalent to {@code inflateFrom(in, 0, out)}.
     *
     * @see #inflateFrom(nw, int, nw)
     */
    public static void inflate(nw in, nw out) throws FormatException
    {
        inflateFrom(in, 0, out);
    } // method


    /**
     * Copy a known length from the output buffer.
     *
     * @param nLengthOfReplyBack 
     *         Length of the bytes to be copied.
     *
     * @param distance 
     *         Distance from the tail.
     *
     * @param out 
     *         Output buffer.
     */
    public static void fillWindow(int nLengthOfReplyBack, int distance, nw out)
    {
        // out バッファ内での自身の長さ
        int lenSelf = out.h();
        // Copies a back-reference from the current output tail. The run is built in full before it
        // is appended, so when the length is greater than the distance it wraps back to repeat
        // itself. Example: output ending in "ab", distance 2, length 5 adds "ababa". The distance
        // must be from 1 to the current output length.
        byte[] repl = new byte[nLengthOfReplyBack];

        int iFrom = lenSelf - distance;
        int iRepl;

        for (iRepl = 0; iRepl < nLengthOfReplyBack; ++iRepl)
        {
            if (iFrom >= lenSelf)
            {
                iFrom = lenSelf - distance;
            }

            repl[iRepl] = out.d(iFrom++);

        }
        // out に追加
        out.k(repl);
    } // method


    /**
     * 圧縮ブロックの実解凍処理
     *
     * @param in 
     *   入力バッファ
     *
     * @param block 
     *   圧縮ブロックの先頭インデックス（ビット単位）
     *   このメソッドコール終了後に圧縮ブロックのラスト＋１
     *   のインデックス（ビット単位）になる。
     *
     * @param out 
     *   出力バッファ
     *
     * @return 
     *   ストリーム（複数ブロック）が継続されるのであれば true,終了するなら false
     */
    public static boolean inflateBlock(nw in, int[] block, nw out)
        throws FormatException
            {
            // -----------------------------------
            // ブロックの先頭を解析
            // -----------------------------------
            // 最終ブロックか否かのフラグ
            boolean isLastBlock = in.m(block);

            // 圧縮方法
            // 00:無圧縮（ストアのみ）
            // 01:固定ハフマン符号
            // 10:独自ハフマン符号
            // 11:error
            int type = in.n(block, 2);


            // Type 3 is reserved and rejected.
            switch (type)
            {
                case 0:
                    decodeStoredBlock(in, block, out);
                    break;

                case 1:
                    decodeFixedBlock(in, block, out);
                    break;

                case 2:
                    decodeDynamicBlock(in, block, out);
                    break;

                default: // case 3: 
                    // 3 は error
                    String message = String.format(
                            "[%s] Bad compression type '11' at the bit index '%d'.",
                            DeflateDecoder.class.getSimpleName(), block[0]);
                    throw new FormatException(message);
            } // switch

            // Continues only when this is not the final block and the cursor's byte index is still
            // inside the input. Example: cursor at bit 80 is byte 10, so an input of 10 bytes
            // stops here.
            boolean isStreamContinued = 
                isLastBlock ? false : ((in.h() <= block[0] / 8) ? false : true);
                
            return isStreamContinued;
    } // method


    /*
     * ハフマン符号で圧縮された圧縮ブックの実解凍処理
     *
     * @param in 入力バッファ
     * @param block 圧縮ブロックの先頭インデックス（ビット単位）
     * このメソッドコール終了後に圧縮ブロックのラスト＋１
     * のインデックス（ビット単位）になる。
     *
     * @param out 出力バッファ
     *
     * @param literal リテラルテーブル
     *
     * @param distance 距離テーブル
     */
    public static void decodeHuffmanBlock(nw in, int[] block, nw out, zw literal, zw distance)
        throws FormatException
    {
        // Symbols 0-255 are literal bytes, 256 ends the block, and anything above 256 starts a
        // length-distance copy.
        while (true)
        {
            int symbol = literal.e(in, block);

            if (symbol == 256)
            {
                // End of block symbol.
                break;
            }

            if (symbol >= 0 && symbol < 256)
            {
                // literal
                out.i(symbol);
            }
            else
            {
                // Length-distance pair
                symbol = sw.e(in, block, symbol);

                int dist = sw.c(in, block, distance);

                fillWindow(symbol, dist, out);
            } // if ... else
        }
    } // method


    /**
     * 独自ハフマン符号で圧縮された圧縮ブックの実解凍処理
     *
     * @param in 
     *   入力バッファ
     *
     * @param block 
     *   圧縮ブロックの先頭インデックス（ビット単位）
     *   このメソッドコール終了後に圧縮ブロックのラスト＋１
     *   のインデックス（ビット単位）になる。
     *
     * @param out 
     *   出力バッファ
     */
    public static void decodeDynamicBlock(nw in, int[] block, nw out) throws FormatException
    {
        //------------------------
        // 各ハフマンテーブルの作成
        //------------------------
        zw[] pHufmanTables = new zw[2];
        // Fills the array in place; index 0 becomes the literal table and index 1 the distance
        // table.
        sw.d(in, block, pHufmanTables);

        decodeHuffmanBlock(in, block, out, pHufmanTables[0], pHufmanTables[1]);
    } // method


    /**
     * @param in 入力バッファ
     * @param block 圧縮ブロックの先頭インデックス（ビット単位）
     * このメソッドコール終了後に圧縮ブロックのラスト＋１
     * のインデックス（ビット単位）になる。
     *
     * @param out 出力バッファ
     */
    public static void decodeFixedBlock(nw in, int[] block, nw out) throws FormatException
    {
        // Fixed blocks reuse the Huffman loop with fixed tables.
        decodeHuffmanBlock(in, block, out,
            ww.g(), vw.g());
    } // method


    /**
     * @param in 入力バッファ
     * @param block 圧縮ブロックの先頭インデックス（ビット単位）
     * このメソッドコール終了後に圧縮ブロックのラスト＋１
     * のインデックス（ビット単位）になる。
     *
     * @param out 出力バッファ
     */
    public static void decodeStoredBlock(nw in, int[] block, nw out)
    {
        // complete the current byte
        int pos = (block[0] + 7) & ~7;
        // read LEN
        int length_of_data = (in.d(pos/8) & 0xff) + (in.d(pos/8+1) & 0xff)*256 ;

        // LEN と NLEN の 4 バイトを読み飛ばしてコピーする
        out.j(in, pos/8+4, length_of_data);

        // Stored data starts on a byte boundary and LEN is little-endian. Example: cursor at bit
        // 19 rounds up to bit 24, which is byte 3. LEN bytes 0x10 and 0x01 give 272, so the cursor
        // ends at (3 + 4 + 272) * 8 = 2232.
        block[0] = (pos / 8 + 4 + length_of_data) * 8;
    } // method

} // class
