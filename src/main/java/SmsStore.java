import java.util.Date;
import java.util.Hashtable;

public class SmsStore {
	private String[] keys = null;
	private DataWriter writer = null;
	private ByteStreamReader reader = null;
	private int cursor = -1;
	private String deletedList = "";
	private RecordStorage recordStore = null;
	private byte firstRecord = 4;
	private Hashtable indexMap = new Hashtable();
	private boolean loaded = true;
	private boolean busy = false;

	public SmsStore() {
		openRecordStore(true);
		try {
			byte[] data;
			if (recordStore == null)
				return;
			data = recordStore.getRecord(3);
			if ((data == null) || (data.length <= 0))
				return;
			deletedList = new String(data);
		} catch (Exception ex) {
		}
	}

	private void saveDeletedList() {
		try {
			byte[] encodedList = deletedList.getBytes();
			synchronized (recordStore) {
				recordStore.setRecord(3, encodedList, 0, encodedList.length);
			}
		} catch (Exception ex) {
		}
	}

	private void openRecordStore(boolean create) {
		try {
			recordStore = new RecordStorage();
			synchronized (recordStore) {
				recordStore.open(Config.getStoreName(), create, false, false);
				if (recordStore.getNumRecords() == 0) {
					byte[] b = "0".getBytes();
					recordStore.addRecord(b, 0, b.length);
					b = "".getBytes();
					recordStore.addRecord(b, 0, b.length);
					recordStore.addRecord(b, 0, b.length);
				}
			}
		} catch (Exception ex) {
		}
	}

	private void closeRecordStore() {
		try {
			if (recordStore != null) {
				synchronized (recordStore) {
					recordStore.closeRecordStore();
					recordStore = null;
				}
			}
		} catch (Exception ex) {
			Log.write(new StringBuffer("SMSReaderParser->CloserRecordStore->")
					.append(ex.toString()).append(ex.getMessage()).toString());
		}
	}

	public String[] appendUnreadCount(String menu[]) {
		String labels[] = menu != null ? menu : new String[] { "" };
		if (recordStore != null) {
			try {
				synchronized (recordStore) {
					byte[] recData = recordStore.getRecord(1);
					if ((recData != null) && (recData.length > 0)
							&& (new String(recData).compareTo("0") != 0)) {
						labels[0] = new StringBuffer(String.valueOf(labels[0])).append(" (")
								.append(new String(recData)).append(")").toString();
					}
				}
			} catch (Exception ex) {
			}
		}
		return labels;
	}

	public MailMessage[] loadMessages(byte sortMode, boolean reversed) {
		loaded = false;
		if (recordStore != null) {
			synchronized (recordStore) {
				int totalRecords = recordStore.getNumRecords();
				Hashtable table = null;
				MailMessage[] messages = null;
				table = new Hashtable();
				indexMap.clear();
				byte[] encodedMsg = null;
				if ((totalRecords - (firstRecord - 1)) > 0) {
					keys = new String[totalRecords - (firstRecord - 1)];
					int j = 0;
					for (int i = firstRecord; i <= totalRecords; i++) {
						try {
							encodedMsg = recordStore.getRecord(i);
							if ((encodedMsg != null) && (encodedMsg.length > 0)) {
								reader = new ByteStreamReader(encodedMsg);
								if (reader != null) {
									MailMessage message = new MailMessage();
									message.setRead(reader.readBoolean());
									String keyID = reader.readUTF();
									message.setKey(keyID);
									reader.readUTF();
									String service = reader.readUTF();
									reader.readUTF();
									String serviceName = service;
									if (reader.readBoolean()) {
										serviceName = new StringBuffer(String.valueOf(serviceName)).append(", ")
												.append(reader.readUTF()).toString();
									}
									message.setServiceName(serviceName);
									if (sortMode == 1)
										keys[j] = new StringBuffer(String.valueOf(service)).append(keyID).toString();
									else
										keys[j] = keyID;
									indexMap.put(keyID, new Integer(i));
									table.put(keys[j++], message);
									encodedMsg = null;
								}
							}
						} catch (Exception ex) {
							Log.write(new StringBuffer("Build Inbox ").append(ex.toString()).toString());
						}
						closeReader();
					}
					if (indexMap.size() > 0) {
						if (j < (totalRecords - 1)) {
							String[] tmpKeys = keys;
							keys = new String[j];
							System.arraycopy(tmpKeys, 0, keys, 0, j);
							tmpKeys = null;
						}
						sortKeys();
						loaded = true;
						messages = orderMessages(table, sortMode, reversed);
						return messages;
					} else
						keys = null;
				}
			}
		}
		loaded = true;
		return null;
	}

	/**
	 * sorts the message keys in descending order to later sort messages
	 */
	private void sortKeys() {
		int numMessages = 0;
		if (keys != null) {
			if ((numMessages = keys.length) <= 0)
				return;
			//holds a key while swapping
			String temp = null;
			//loops from the first to the last position of the array
			for (int i = 0; i < numMessages; i++) {
				//loops from the next to the last position of the array
				for (int j = i + 1; (j < numMessages); j++) {
					if (keys[j].compareTo(keys[i]) >= 0) {
						temp = keys[i];
						keys[i] = keys[j];
						keys[j] = temp;
					}
				}
			}
		}

	}

	/**
	 * orders all messages as the direction
	 * 
	 */
	private MailMessage[] orderMessages(Hashtable table, byte sortMode, boolean reversed) {
		MailMessage[] resultSet = null;
		if (table.size() > 0) {
			int numMessages = keys.length;

			resultSet = new MailMessage[table.size()];
			String[] sortedKeys = keys;
			keys = new String[table.size()];
			int index = 0;
			if (sortMode == 0) {
				if (reversed) {//ascending order
					for (int i = numMessages - 1; i >= 0; i--) {//for all messages
						Object tmp = table.get(sortedKeys[i]);
						if (tmp != null) {
							resultSet[index] = (MailMessage) tmp;//convert to message object
							keys[index++] = resultSet[index - 1].getKey();
						}
					}
				} else {//descending order
					for (int i = 0; i < numMessages; i++) {//for all messages
						Object tmp = table.get(sortedKeys[i]);
						if (tmp != null) {
							resultSet[index] = (MailMessage) tmp;//convert to message object
							keys[index++] = resultSet[index - 1].getKey();
						}
					}
				}
			} else 
			{
				if (reversed) {//descending order
					for (int i = 0; i < numMessages; i++) {//for all messages
						Object tmp = table.get(sortedKeys[i]);
						if (tmp != null) {
							resultSet[index] = (MailMessage) tmp;//convert to message object
							keys[index++] = resultSet[index - 1].getKey();
						}
					}
				} else {//ascending order
					for (int i = numMessages - 1; i >= 0; i--) {//for all messages
						Object tmp = table.get(sortedKeys[i]);
						if (tmp != null) {
							resultSet[index] = (MailMessage) tmp;//convert to message object
							keys[index++] = resultSet[index - 1].getKey();
						}
					}
				}
			}
			if (index > 0) {
				if (index < numMessages) {
					MailMessage[] messages = resultSet;
					resultSet = new MailMessage[index];
					System.arraycopy(messages, 0, resultSet, 0, index);
					messages = null;
					sortedKeys = null;
				}
			} else
				resultSet = null;
			table.clear();
			table = null;
			sortedKeys = null;
		}
		return resultSet;
	}

	public void reverseKeys() {
		String tmpKey = null;
		int numMessages = 0;
		if (keys != null) {
			if ((numMessages = keys.length) <= 0)
				return;
			for (int i = 0; i < (numMessages / 2); i++) {
				tmpKey = keys[numMessages - (i + 1)];
				keys[numMessages - (i + 1)] = keys[i];
				keys[i] = tmpKey;
			}
			if (cursor >= 0)
				cursor = numMessages - 1 - cursor;
		}

	}

	private byte[] readRecord(String iKey) {
		byte[] encodedMsg = null;
		int recordIndex = -1;
		if ((recordIndex = findRecordId(iKey)) >= 0) {
			if (recordStore != null) {
				try {
					synchronized (recordStore) {
						encodedMsg = recordStore.getRecord(recordIndex);
						if ((encodedMsg == null) || (encodedMsg.length == 0))
							encodedMsg = null;
					}
				} catch (Exception ex) {
					encodedMsg = null;
				}
			}
		}
		return encodedMsg;
	}

	private boolean markRead(String iKey, String service) {
		boolean setRead = false;
		int recordIndex = findRecordId(iKey);
		selectKey(iKey);
		if (recordIndex >= 0) {
			if (recordStore != null) {
				try {
					synchronized (recordStore) {
						byte[] encodedMsg = recordStore.getRecord(recordIndex);
						if ((encodedMsg != null) && (encodedMsg.length > 0) && (encodedMsg[0] == 0)) {
							setRead = true;
							encodedMsg[0] = 1;
							recordStore.setRecord(recordIndex, encodedMsg, 0, encodedMsg.length);
							updateUnreadCount(-1, service);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return setRead;
	}

	public void selectKey(String iKey) {
		int numMessages = 0;
		if (keys != null) {
			for (int i = 0; i < (numMessages = keys.length); i++) {
				if (keys[i].compareTo(iKey) == 0)
					cursor = i;
			}
		}
	}

	public String[] readHeaders(String iKey, boolean markAsRead) {
		byte[] encodedMsg = readRecord(iKey);
		String[] headers = null;
		if (encodedMsg != null) {
			reader = new ByteStreamReader(encodedMsg);
			if (reader != null) {
				try {
					reader.readBoolean();//discard the first status
					reader.readUTF();//discard the key
					reader.readUTF();
					reader.readUTF();
					headers = new String[2];
					headers[0] = reader.readUTF();
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						headers[1] = reader.readUTF();
				} catch (Exception ex) {
				}
				closeReader();
				if (markAsRead) {
					markRead(iKey, null);
				}
			}
		}
		encodedMsg = null;
		return headers;
	}

	private void closeReader() {
		if (reader != null) {
			reader.close();
			reader = null;
		}
	}

	public String getMessageAddress(String msgID) {
		byte[] encodedMsg = readRecord(msgID);
		String address = null;
		if (encodedMsg != null) {
			reader = new ByteStreamReader(encodedMsg);
			if (reader != null) {
				try {
					reader.readBoolean();
					reader.readUTF();
					address = reader.readUTF();
					closeReader();
				} catch (Exception ex) {
				}
			}
		}
		return address;
	}

	public MailMessage loadMessage(String iKey) {
		MailMessage message = null;
		byte[] encodedMsg = readRecord(iKey);
		if (encodedMsg != null) {
			String service = null;
			reader = new ByteStreamReader(encodedMsg);
			if (reader != null) {
				try {
					message = new MailMessage();
					reader.readBoolean();
					message.setKey(reader.readUTF());
					reader.readUTF();
					service = reader.readUTF();
					message.setServiceName(service);
					String text = reader.readUTF();
					if (reader.readBoolean())
						message.setSubject(reader.readUTF());
					if (reader.readBoolean()) {
						text = new StringBuffer(String.valueOf(reader.readUTF())).append(" ").append(text).toString();
					}
					message.setMessage(text);
					if (reader.readBoolean())
						message.setAdKey(reader.readUTF());
					if (reader.readBoolean())
						message.setPartsText(reader.readUTF());
					closeReader();
				} catch (Exception ex) {
				}
			}
			message.setRead(markRead(iKey, service));
		}
		encodedMsg = null;
		return message;
	}

	public String[] getMessageFlags(String iKey) {
		byte[] encodedMsg = readRecord(iKey);
		String[] flags = new String[2];
		if (encodedMsg != null) {
			reader = new ByteStreamReader(encodedMsg);
			if (reader != null) {
				try {
					reader.readBoolean();
					reader.readUTF();
					reader.readUTF();
					reader.readUTF();
					reader.readUTF();
					if (reader.readBoolean()) {
						flags[0] = "";
						reader.readUTF();
					}
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						reader.readUTF();
					if (reader.readBoolean())
						flags[1] = "";
					closeReader();
				} catch (Exception ex) {
				}
			}
		}
		encodedMsg = null;
		return flags;
	}

	private int findRecordId(String iKey) {
		int recordId = -1;
		Object tmp;
		if ((indexMap.size() > 0) && (iKey != null)) {
			tmp = indexMap.get(iKey);
			if (tmp != null)
				recordId = ((Integer) tmp).intValue();
		}
		return recordId;
	}

	public boolean deleteMessage(String iKey) {
		int recordIndex = -1;
		boolean deleted = false;
		if ((recordIndex = findRecordId(iKey)) >= 0) {
			updateKeys(iKey, false, false, recordIndex);
			if (recordStore != null) {
				try {
					synchronized (recordStore) {
						byte[] encodedMsg = recordStore.getRecord(recordIndex);
						if (encodedMsg[0] == 0) {
							reader = new ByteStreamReader(encodedMsg);
							String service = "";
							if (reader != null) {
								reader.readBoolean();
								reader.readUTF();
								reader.readUTF();
								service = reader.readUTF();
							}
							closeReader();
							updateUnreadCount(-1, service);
						}
						byte empty[] = new byte[0];
						recordStore.setRecord(recordIndex, empty, 0, empty.length);
						deleted = true;
						deletedList = new StringBuffer(String.valueOf(deletedList)).append(recordIndex)
								.append(",").toString();
						saveDeletedList();
					}
				} catch (Exception ex) {

				}
			}
		}
		return deleted;
	}

	public synchronized boolean deleteAllMessages() {
		try {
			while (busy) {
			}
			busy = true;
			closeRecordStore();
			RecordStorage.delete(Config.getStoreName());
			openRecordStore(true);
		} catch (Exception ex) {
			Log.write(new StringBuffer("Delete All Message Error ").append(ex.toString()).toString());
		}
		busy = false;
		keys = null;
		cursor = -1;
		if (indexMap != null)
			indexMap.clear();
		deletedList = "";
		return true;

	}

	public String getMessageName(String iKey) {
		byte[] encodedMsg = readRecord(iKey);
		String name = null;
		if (encodedMsg != null) {
			reader = new ByteStreamReader(encodedMsg);
			if (reader != null) {
				try {
					reader.readBoolean();
					reader.readUTF();
					reader.readUTF();
					name = reader.readUTF();
				} catch (Exception ex) {
				}
			}
			closeReader();
		}
		return name;
	}

	public synchronized String saveMessage(String message[], boolean selectNew) {
		String date = null;
		String recvd = null;
		int recordId = 0;
		byte[] encodedMsg;
		int counter = 0;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		date = new StringBuffer(String.valueOf((new Date()).getTime())).toString();
		counter = 0;
		recvd = date;
		writer = new DataWriter();
		writer.writeBoolean(false);
		writer.writeUTF(recvd);
		writer.writeUTF(message[counter++]);
		if (message[counter] == null)
			message[counter] = Device.getTitle();
		writer.writeUTF(message[counter++]);
		writer.writeUTF(message[counter++]);
		if (message[counter] != null) {
			writer.writeBoolean(true);
			writer.writeUTF(message[counter]);
			date = new StringBuffer(String.valueOf(recvd)).append('|').append(message[counter++]).toString();
		} else {
			writer.writeBoolean(false);
			counter++;
		}
		if (message[counter] != null) {
			writer.writeBoolean(true);
			writer.writeUTF(message[counter]);
		} else
			writer.writeBoolean(false);
		counter += 2;//message[5] is not stored
		if (message[counter] != null) {
			writer.writeBoolean(true);
			writer.writeUTF(message[counter]);
		} else
			writer.writeBoolean(false);
		counter++;
		if (message[counter] != null) {
			writer.writeBoolean(true);
			writer.writeUTF(new StringBuffer("(").append(message[counter]).append(" ")
					.append(AppConfig.appendedTexts[22]).toString());
		} else
			writer.writeBoolean(false);
		counter++;
		if (message[counter] != null) {
			writer.writeBoolean(true);
		} else
			writer.writeBoolean(false);

		encodedMsg = writer.toByteArray();
		writer.close();
		writer = null;
		while (busy) {
		}
		busy = true;
		counter = 0;
		try {
			synchronized (recordStore) {
				if ((counter = deletedList.indexOf(",")) >= 0) {
					recordId = Integer.parseInt(deletedList.substring(0, counter));
					deletedList = deletedList.substring(counter + 1);
					saveDeletedList();
					recordStore.setRecord(recordId, encodedMsg, 0, encodedMsg.length);
				} else {
					recordStore.addRecord(encodedMsg, 0, encodedMsg.length);
					recordId = recordStore.getNumRecords();
				}
				updateUnreadCount(1, message[1]);
				if (loaded)
					updateKeys(recvd, true, selectNew, recordId);
			}
		} finally {
			busy = false;
		}
		encodedMsg = null;
		return date;

	}

	private void updateUnreadCount(int count, String service) {
		try {
			byte[] encodedMsg = recordStore.getRecord(1);
			int counter = Integer.parseInt(new String(encodedMsg));
			counter += count;
			if (counter < 0)
				counter = 0;
			encodedMsg = new StringBuffer().append(counter).toString().getBytes();
			recordStore.setRecord(1, encodedMsg, 0, encodedMsg.length);
		} catch (Exception ex) {
		}
	}

	private void updateKeys(String iKey, boolean insert, boolean selectNew, int recordIndex) {
		int numKeys = 0;
		if (keys != null) {
			numKeys = keys.length;
			String tmpKeys[] = keys;

			if (insert) {
				keys = new String[numKeys + 1];
				if (numKeys > 0)
					System.arraycopy(tmpKeys, 0, keys, 1, numKeys);
				keys[0] = iKey;
				indexMap.put(iKey, new Integer(recordIndex));
				if (selectNew) {
					cursor = 0;
				} else {
					cursor++;
				}
			} else {
				if (numKeys > 1) {
					indexMap.remove(iKey);
					int remove = -1;
					for (int i = 0; i < numKeys; i++) {
						if (iKey.compareTo(tmpKeys[i]) == 0) {
							remove = i;
							numKeys--;
							keys = new String[numKeys];
							System.arraycopy(tmpKeys, 0, keys, 0, i);
							System.arraycopy(tmpKeys, i + 1, keys, i, numKeys - i);
							break;
						}
					}
					if (remove == numKeys)
						cursor--;
				} else {
					keys = null;
					cursor = -1;
					indexMap.clear();
				}
				tmpKeys = null;
			}
		} else {
			if (insert) {
				keys = new String[] { iKey };
				indexMap.put(iKey, new Integer(recordIndex));
				cursor = 0;
			}
		}

	}

	public String nextKey() {
		if ((keys != null) && (cursor >= 0) && (keys.length > 0) && ((keys.length - 1) > cursor)) {
			return keys[++cursor];
		}
		return null;
	}

	public String currentKey() {
		if ((cursor >= 0) && (keys != null) && (keys.length > cursor)) {
			return keys[cursor];
		}
		return null;
	}

	public String previousKey() {
		if ((keys != null) && (keys.length > 0) && (cursor > 0)) {
			return keys[--cursor];
		}
		return null;
	}

	public boolean isFirstKey() {
		if (cursor == 0) {
			return true;
		}
		return false;
	}

	public boolean isLastKey() {
		if ((keys == null) || ((keys.length - 1) == cursor)) {
			return true;
		}
		return false;
	}

	public void reset() {
		closeRecordStore();
		closeReader();
		keys = null;
		indexMap.clear();
		cursor = -1;
	}
}
