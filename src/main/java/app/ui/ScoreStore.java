/*
 * Persists the five-entry ranking as a single RMS record of five (int score, UTF name) pairs
 * written with DataOutputStream. load reads that record into PlayerRecords, or resets the store to
 * defaults when it does not hold exactly one record. save rewrites the record from PlayerRecords.
 * Both methods report failure by printing the exception and returning false.
 */
package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 *  记录文件类
 */
class ScoreStore {
    /**
     * Hold the values this object last wrote to the store. A successful read in load does not
     * update them.
     */
    public String[] names = new String[5];
    public int[] scores = new int[5];

    public ScoreStore() {
    }

    /**
     * Fills ranks with five (int score, UTF name) pairs read from record 1. If the store does not
     * hold exactly one record, it is recreated with five zero-score default entries and ranks is
     * left untouched. ranks needs five non-null entries. Errors are printed, and the result is
     * then false.
     */
    public boolean load(PlayerRecord[] ranks) {
        try {
            RecordStore rs = RecordStore.openRecordStore("JIAHONGSJLRSCORE", true);
            // Any count other than one triggers a reset, including the empty store created on
            // first run.
            if (rs.getNumRecords() != 1) {
                rs.closeRecordStore();
                // Deleting and reopening gives a fresh store, so the default record receives
                // record ID 1, which the read path below expects.
                RecordStore.deleteRecordStore("JIAHONGSJLRSCORE");
                rs = RecordStore.openRecordStore("JIAHONGSJLRSCORE", true);
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);
                String name = "新手";
                for (int i = 0; i < 5; i++) {
                    scores[i] = 0;
                    names[i] = name;

                    dout.writeInt(scores[i]);
                    dout.writeUTF(names[i]);
                }
                byte[] data = bout.toByteArray();
                rs.addRecord(data, 0, data.length);
                rs.closeRecordStore();
                // Returns true after a reset even though ranks was not filled, so callers keep
                // whatever ranks already held.
                return true;
            }
            // Reads in the same order save writes: an int score and then a UTF name, five times.
            ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream din = new DataInputStream(bin);
            for (int i = 0; i < 5; i++) {
                ranks[i].score = din.readInt();
                ranks[i].name = din.readUTF();
            }

            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return false;
    }

    //保存排名的姓名和分数
    public boolean save(PlayerRecord[] ranks) {
        try {
            for (int i = 0; i < 5; i++) {
                // Empty names are stored as a single space.
                if (ranks[i].name.length() > 0) {
                    names[i] = ranks[i].name;
                } else {
                    names[i] = " ";
                }

                scores[i] = ranks[i].score;
            }
            // Deleting first leaves exactly one record afterwards, which is what load accepts. If
            // the store does not exist yet, deleteRecordStore throws and save returns false
            // without writing, although names and scores have already been updated above.
            RecordStore.deleteRecordStore("JIAHONGSJLRSCORE");
            RecordStore rs = RecordStore.openRecordStore("JIAHONGSJLRSCORE", true);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            for (byte i = 0; i < 5; ++i) {
                dout.writeInt(scores[i]);
                dout.writeUTF(names[i]);
            }

            byte[] b = bout.toByteArray();
            rs.addRecord(b, 0, b.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
        }
        return false;
    }
}
