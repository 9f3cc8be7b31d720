/*
 * Stores the player's progress in record 1 of the "ABJMidlet" record store, in a fixed order: a
 * boolean, five ints, then every stat, skill and item. loadGame must run first, because it opens
 * the store. Until then saveGame and resetGame do nothing but log. Both writers try setRecord on
 * id 1 and fall back to addRecord when that id does not exist. With 4 stats, 4 skills and 6 items,
 * a record is 1 + 5*4 + 14*4 = 77 bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameStorage {
	private static RecordStore recordStore;

	/**
	 * Starts true and is overwritten only by a successful read. Both writers store false, so it
	 * becomes false after any save has been read back.
	 */
	public static boolean firstRun = true;

	/**
	 * ABJ.money is updated even when the store is unavailable and nothing gets written.
	 */
	public static void saveGame(int money) {
		ABJ.money = money;
		System.out.println("TRY!!!!");
		if (recordStore != null) {
			System.out.println("rmsStore != null");

			byte[] data = null;

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream outStream = new DataOutputStream(stream);
				// This leading flag is what loadGame reads into firstRun.
				outStream.writeBoolean(false);
				outStream.writeInt(money);
				outStream.writeInt(ABJ.level);
				outStream.writeInt(ABJ.exp);
				outStream.writeInt(ABJ.lastexp);
				outStream.writeInt(ABJ.skillpoints);
				// The field order here must match loadGame exactly: every stat, then every skill,
				// then every item.
				for (int i = 0; i < ABJ.stats.length; i++) {
					outStream.writeInt(ABJ.stats[i]);
				}
				for (int i = 0; i < ABJ.skills.length; i++) {
					outStream.writeInt(ABJ.skills[i]);
				}
				for (int i = 0; i < ABJ.items.length; i++) {
					outStream.writeInt(ABJ.items[i]);
				}
				outStream.flush();
				data = stream.toByteArray();
				outStream.close();
				recordStore.setRecord(1, data, 0, data.length);
				System.out.println("saved");
			}
			catch (InvalidRecordIDException e) {
				try {
					System.out.println("X3" + e);
					recordStore.addRecord(data, 0, data.length);
				}
				catch (RecordStoreException e1) {
					System.out.println("NOT! saved");
				}
			}
			catch (Exception e) {
				System.out.println("NOT! saved");
			}
		}
	}

	public static void loadGame() {
		try {
			// Passing true creates the store if it is missing. An empty store then makes
			// getRecord(1) throw, which is caught below, leaving firstRun true and the fields
			// untouched.
			recordStore = RecordStore.openRecordStore("ABJMidlet", true);
		} catch (RecordStoreException e) {
			recordStore = null;
		}
		if (recordStore != null) {
			try {
				ByteArrayInputStream stream = new ByteArrayInputStream(recordStore.getRecord(1));
				DataInputStream inStream = new DataInputStream(stream);
				firstRun = inStream.readBoolean();
				ABJ.money = inStream.readInt();
				ABJ.level = inStream.readInt();
				ABJ.exp = inStream.readInt();
				ABJ.lastexp = inStream.readInt();
				ABJ.skillpoints = inStream.readInt();
				for (int i = 0; i < ABJ.stats.length; i++) {
					ABJ.stats[i] = inStream.readInt();
				}
				for (int i = 0; i < ABJ.skills.length; i++) {
					ABJ.skills[i] = inStream.readInt();
				}
				for (int i = 0; i < ABJ.items.length; i++) {
					ABJ.items[i] = inStream.readInt();
				}
				inStream.close();
				System.out.println("reader");
			}
			catch (Exception e) {
				System.out.println("NOT readed");
			}
		}
	}
	/**
	 * Writes a default record but does not change the ABJ fields. A loadGame call afterwards is
	 * needed to apply it.
	 */
	public static void resetGame() {
		System.out.println("TRY!!!!");
		if (recordStore != null) {
			System.out.println("rmsStore != null");

			byte[] data = null;

			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				DataOutputStream outStream = new DataOutputStream(stream);
				outStream.writeBoolean(false);
				// Money 500, level 1, exp 0, lastexp 0 and skill points 3, in the order loadGame
				// reads them.
				outStream.writeInt(500);
				outStream.writeInt(1);
				outStream.writeInt(0);
				outStream.writeInt(0);
				outStream.writeInt(3);
				// Writes one zero per stat, skill and item: 4 + 4 + 6 = 14 ints.
				for (int i = 0; i < ABJ.stats.length + ABJ.skills.length + ABJ.items.length; i++) {
					outStream.writeInt(0);
				}
				outStream.flush();
				data = stream.toByteArray();
				outStream.close();
				recordStore.setRecord(1, data, 0, data.length);
				System.out.println("nulled");
			}
			catch (InvalidRecordIDException e) {
				try {
					System.out.println("X3" + e);
					recordStore.addRecord(data, 0, data.length);
				}
				catch (RecordStoreException e1) {
					System.out.println("NOT! nulled");
				}
			}
			catch (Exception e) {
				System.out.println("NOT! nulled");
			}
		}
	}

}
