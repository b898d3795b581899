/*
 * Splits a byte array into tag-length-value records for a configured set of one-byte tags. A
 * matching byte is followed by a one-byte length and then that many value bytes. Parsing stops
 * quietly at the first record whose length byte is missing, negative or longer than what remains,
 * and returns the records found so far.
 */
package com.cylalix.utils.tlv.libs;

import java.util.ArrayList;
import java.util.List;

public class TLVParser {

    /**
     * Tag bytes to recognise; any other byte at a record boundary is skipped one at a time.
     */
    private byte[] tags;

    public TLVParser(byte[] tags)
    {
        this.tags = tags;
    }

    /**
     * Returns records in input order: for tags {0x5A} and data 5A 02 11 22 it gives one TLV with
     * tag "90", length 2 and value 11 22.
     */
    public TLV[] getTLVs(byte[] data) {
        List<TLV> list = new ArrayList<TLV>();
        int count = 0;
        while (count < data.length) {
            int start = count;
            byte tag = data[count];
            for (int i = 0; i < tags.length; i++) {
                if (tag == tags[i]) {
                    byte[] cost;
                    TLV mt;
                    int len;
                    if (count + 1 >= data.length) {
                        return list.toArray(new TLV[0]);
                    }
                    len = data[++count];
                    if (len < 0 || len > data.length - count - 1) {
                        return list.toArray(new TLV[0]);
                    }
                    cost = new byte[len];
                    System.arraycopy(data, ++count, cost, 0, len);
                    mt = new TLV();
                    mt.setData(cost);
                    // The tag text is the signed decimal value of the byte, so 0x9F becomes "-97".
                    mt.setTag(String.valueOf(tag));
                    mt.setLen(len);
                    list.add(mt);

                    count += len;




                }
            }
            if (count == start) {
                count++; // not a configured tag, such as padding: skip the byte
            }
        }
        return list.toArray(new TLV[0]);
    }

}
