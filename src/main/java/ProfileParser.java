/*
 * Reads a binary profile made of records at byte offsets, each a type byte, a two-byte length and
 * a payload, and turns them into node objects for navigation. seekNode positions the reader by
 * skipping forward or by reopening the source and discarding bytes; readNode then dispatches on
 * the type to a parser, stores the result as the current node and pushes menu and form offsets
 * onto a history stack that popNode and popTo walk back. loadProfile must run first: it reads the
 * header at offset 0, restores or creates a session counter in RecordStorage, loads the profile's
 * variables and creates the history. The stored session record holds a visible flag, a period, a
 * counter and a timestamp, which resetSession and incrementCount later patch in place. loadEntry
 * and loadEntries read only headers to describe a list of profiles, using the same reader and name
 * fields.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

public class ProfileParser
{
  /**
   * Source of record bytes; null until openProfile or openSource succeeds, and again after
   * closeReader.
   */
  private ByteStreamReader reader = null;

  /**
   * Node produced by the last readNode call, or null when that read failed; its class follows
   * nodeType, and isRootNode, resolveNode, mapIndex and getNodeGroups cast it on that basis.
   */
  private Object current = null;

  /**
   * Offset of the top-level menu record, taken from the header; reading this offset clears the
   * history stack.
   */
  private int rootIndex = -1;

  /**
   * Offset to open first; getResumeNode uses it once and then falls back to rootIndex. Zero or
   * below means none, since offset 0 holds the header.
   */
  private int resumeIndex = -1;

  /**
   * Offset of an optional exit record from the header, used once by getExitNode; zero or below
   * means none.
   */
  private int exitIndex = -1;

  /**
   * Offsets, as Integer, of the menu and form records in the order they were shown; only
   * loadProfile creates it, so getResumeNode, popNode and popTo need that call first.
   */
  private Stack history;

  /**
   * Per-profile variables loaded by initVariables; setValue and setMaskedValue assume it is
   * non-null.
   */
  private KeyValueStore variables = null;

  /**
   * Counter state restored or created by applySession and written back by saveSession,
   * resetSession and incrementCount; set to null by loadEntry and clearState.
   */
  private Counter session = null;

  /**
   * Type byte of the last record sought other than type 2; item records leave it unchanged, so a
   * menu keeps type 1 while its items are read.
   */
  private byte nodeType;

  /**
   * Name given to openProfile; openSource reopens the same source from it when a seek goes
   * backwards.
   */
  private String profileName;

  /**
   * Name read from the header record; the keys for session, level and variable storage are derived
   * from it.
   */
  private String currentName = null;

  /**
   * Absolute position expected just past the last record sought, assuming each parser consumes its
   * whole payload; seekNode skips forward from here.
   */
  private int offset = 0;

  /**
   * Scratch flags from readFlags for the record being parsed; replaced when a record carries a
   * second flag block, and cleared after each parse.
   */
  boolean[] flags = null;

  private RecordStorage storage = null;

  /**
   * Offset of the last page record (type 4) read.
   */
  private int lastIndex = -1;

  /**
   * Opens the named profile and reads its header at offset 0; returns null if the source can't be
   * opened or the header can't be read.
   */
  public RecordInfo loadProfile(String name)
  {
    RecordInfo profile = null;
    this.profileName = name;
    if (openProfile(name)) {
      profile = (RecordInfo)readNode(0);
      if (profile != null) {
        this.currentName = profile.getName();
        // The header's sequence is taken before applySession, which resets resumeIndex to -1
        // whenever a stored session record exists.
        this.resumeIndex = profile.getSequence();
        this.exitIndex = profile.getExitIndex();
        profile = applySession(profile, true);
        // Needs currentName from the header, because the variable store's name is derived from it.
        initVariables();
        this.history = new Stack();
        this.rootIndex = profile.getRootIndex();
        // With no sequence in the header, or with a stored session, resuming falls back to the
        // header's position field.
        if (this.resumeIndex == -1) {
          this.resumeIndex = profile.getPosition();
        }
      }
    }
    return profile;
  }

  /**
   * Closes the source and drops variables, history, session and the pending resume and exit
   * offsets; rootIndex, nodeType, lastIndex and both names are kept.
   */
  public void clearState() {
    closeReader();
    if (this.variables != null) {
      this.variables.clear();
      this.variables = null;
    }
    if (this.history != null) {
      this.history.removeAllElements();
      this.history = null;
    }
    this.resumeIndex = -1;
    this.exitIndex = -1;
    this.session = null;
    this.current = null;
  }

  /**
   * Reads only the header of the named profile into an AppDescriptor for listing; returns null
   * when the profile can't be opened or its header can't be read, because exceptions are
   * swallowed.
   */
  public AppDescriptor loadEntry(String name) {
    AppDescriptor entry = null;
    try {
      if (openProfile(name)) {
        RecordInfo profile = (RecordInfo)readNode(0);
        if (profile != null) {
          this.currentName = profile.getName();
          // Passing false means a profile seen for the first time is not saved here, but a period
          // that has elapsed is still rolled over and saved; the session is then discarded.
          profile = applySession(profile, false);
          this.session = null;

          entry = new AppDescriptor();
          entry.setName(profile.getName());
          entry.setKey(name);
          // Only the first address is kept.
          if ((profile.getAddresses() != null) && (profile.getAddresses().length > 0)) {
            entry.setAddress(profile.getAddresses()[0]);
          }
          entry.setNodeKey(profile.getKey());
          entry.setCopyright(Config.getProfileInfo(Config.getProfileId(name)));
          entry.setLanguage(profile.getPublisher());
          entry.setAppId(profile.getPath());
          entry.setUsageCount(profile.getPriority());
          entry.setMaxLevel(profile.getMaxLevel());
          entry.setMinLevel(profile.getMinLevel());
          entry.setUrl(profile.getLabel());
          entry.setPath(profile.getAlias());
          entry.setListKeys(profile.getListKeys());
          entry.setVersion(profile.getVersion());
          entry.setVisible(profile.isEnabled());
          entry.setCached(profile.isLocked());
          entry.setShared(profile.isHidden());
          profile = null;
        }
      }
    } catch (Exception ex) {
    }
    // Runs on every path and zeroes offset; it also closes any reader a loaded profile was using,
    // and profileName and currentName now name this entry.
    closeReader();
    return entry;
  }

  /**
   * Returns the exit record only once: the offset is cleared before reading, so a second call
   * returns null.
   */
  public Object getExitNode() {
    try {
      if (this.exitIndex <= 0) {
        return null;
      }
      int idx = this.exitIndex;
      this.exitIndex = -1;
      return readNode(idx);
    } catch (Exception ex) {
      Log.write(new StringBuffer().append("Profile Parser->GetExitNodeObject ").append(ex.toString()).toString());
    }return null;
  }

  public boolean hasExitNode()
  {
    // True while an exit offset is pending; getExitNode clears it.
    if (this.exitIndex > 0) {
      return true;
    }
    return false;
  }

  /**
   * Builds descriptors for the primary profile list, or for the secondary list when secondary is
   * true, and drops names that fail to load.
   */
  public AppDescriptor[] loadEntries(boolean secondary) {
    String[] names = null;
    if (secondary)
      names = Config.getSecondaryProfiles();
    else {
      names = Config.getProfiles();
    }
    AppDescriptor[] entries = null;

    if ((names != null) && (names.length > 0)) {
      int total = names.length;
      entries = new AppDescriptor[total];
      int count = 0;

      // count is advanced before the check and backed off on null, so the next entry overwrites
      // the failed slot; for names a, b, c with b failing, slot 1 first holds null and then c,
      // leaving count 2.
      for (int i = 0; i < total; i++) {
        entries[(count++)] = loadEntry(names[i]);
        if (entries[(count - 1)] != null)
          continue;
        count--;
      }

      // The array is trimmed to count only when some names failed; when all failed, or the list is
      // empty, null is returned.
      if (count > 0)
      {
        if (count < total) {
          AppDescriptor[] temp = new AppDescriptor[count];
          System.arraycopy(entries, 0, temp, 0, count);
          entries = temp;
          temp = null;
        }
      }
      else
        entries = null;
    }
    return entries;
  }

  /**
   * Starts navigation afresh: clears history, then reads the pending resume record once, or the
   * root menu when none is pending.
   */
  public Object getResumeNode() {
    this.history.removeAllElements();

    if (this.resumeIndex > 0) {
      int idx = this.resumeIndex;
      this.resumeIndex = -1;
      return readNode(idx);
    }

    return readNode(this.rootIndex);
  }

  public void clearResumeIndex() {
    this.resumeIndex = -1;
  }

  public boolean isRootNode() {
    // True only when the current node is a menu (type 1) read from rootIndex.
    if (this.nodeType == 1) {
      ProfileData node = (ProfileData)this.current;

      if (this.rootIndex == node.getNodeIndex()) {
        return true;
      }
    }
    return false;
  }

  public byte getType() {
    return this.nodeType;
  }

  public Object getCurrent() {
    return this.current;
  }

  /**
   * Copies a parsed menu into a ProfileData and reads its count item records, which sit directly
   * after the menu record, so this must run right after the menu payload is consumed, with offset
   * at the first item.
   */
  public ProfileData convert(MenuItem2 src) {
    ProfileData dest = new ProfileData();
    SessionState item = null;
    dest.setNodeIndex(src.getIndex());
    dest.setEnabled(src.isEnabled());
    dest.setVisible(src.isHidden());
    dest.setUrl(src.getTag());
    dest.setName(src.getName());
    dest.setSortKey(src.getDescription());

    dest.setLoaded(src.isLocked());
    dest.setItems(src.getChildren());
    dest.setSuffix(src.getTitle());
    dest.setIndex(src.getSelection());
    dest.setPressed(src.isActive());

    int count = src.getCount();
    if (count > 0) {
      int[] ids = new int[count];
      String[] labels = new String[count];
      String[] values = new String[count];
      int[] targets = new int[count];
      String[] profileNames = new String[count];
      item = null;
      // Item records follow the layout record one after another.
      for (int i = 0; i < count; i++) {
        // Each item's id is its own record offset; seekNode skips zero bytes here and moves offset
        // past the item, so the next pass lands on the following item.
        ids[i] = this.offset;
        seekNode(this.offset);
        item = (SessionState)readItemNode(ids[i]);
        labels[i] = item.getTitle();
        values[i] = item.getSubtitle();
        targets[i] = item.getTarget();
        profileNames[i] = item.getInfo();
        item = null;
      }
      dest.setIds(ids);
      // The offsets array is only allocated here, so every entry is zero.
      dest.setOffsets(new int[count]);
      dest.setValues(values);
      dest.setLabels(labels);
      dest.setTargets(targets);
      dest.setProfileNames(profileNames);
      item = null;
      src = null;
      ids = null;
      labels = null;
      values = null;
      targets = null;
      profileNames = null;
    }
    return dest;
  }

  public Object getNodeAt(int idx) {
    return readNode(idx);
  }

  /**
   * Follows the current node to its next record: for a menu the caller's offset is used as is, for
   * the other listed types the node's stored target; for any other type the index stays -1, and
   * readNode returns null and leaves current unchanged.
   */
  public Object resolveNode(int offset) {
    int index = -1;

    if (1 == this.nodeType)
      index = offset;
    else if (3 == this.nodeType)
      index = ((ItemSettings)this.current).getTarget();
    else if (5 == this.nodeType)
      index = ((ItemData)this.current).getTarget();
    else if (4 == this.nodeType)
      index = ((MessageDetails)this.current).getTarget();
    else if (6 == this.nodeType)
      index = ((EntryAttributes)this.current).getTarget();
    else if (7 == this.nodeType)
      index = ((ServerConfig)this.current).getTarget();
    else if (8 == this.nodeType)
      index = ((FormField)this.current).getPosition();
    else if (9 == this.nodeType) {
      index = ((MediaNode)this.current).getTargetIndex();
    }

    return readNode(index);
  }

  /**
   * Looks up an item offset among the current menu's ids and returns the target at the same
   * position, or -1 when it is absent; with ids 120, 140 and targets 900, 1000, mapIndex(140)
   * gives 1000. The current node must be a menu, or the cast fails.
   */
  public int mapIndex(int offset) {
    ProfileData node = (ProfileData)this.current;
    int[] keys = node.getIds();
    int count = keys.length;
    for (int i = 0; i < count; i++) {
      if (offset != keys[i]) {
        continue;
      }

      int[] data = node.getTargets();

      return data[i];
    }

    return -1;
  }

  /**
   * Child groups of the current menu, form or dialog; null for any other type or when the node has
   * none.
   */
  private MenuItem[] getNodeGroups() {
    MenuItem[] groups = null;
    if (this.nodeType == 1) {
      groups = ((ProfileData)this.current).getItems();
    } else if (this.nodeType == 3) {
      groups = ((ItemSettings)this.current).getItems();
    } else if (this.nodeType == 5) {
      groups = ((ItemData)this.current).getChildren();
    }
    return groups;
  }

  /**
   * Reads the record of the first child group whose name equals name exactly; returns null when
   * none matches.
   */
  public Object getGroupNode(String name) {
    MenuItem[] groups = getNodeGroups();

    if (groups != null) {
      int count = groups.length;
      for (int i = 0; i < count; i++) {
        if (groups[i].getName().compareTo(name) == 0) {
          return readNode(groups[i].getIndex());
        }
      }

      return null;
    }

    return null;
  }

  /**
   * Names of the child groups that are not active, in order, or null when there are none; the
   * buffer is returned as is when every group qualifies, otherwise it is copied to an array of
   * exact size.
   */
  public String[] getPlainNames()
  {
    String[] names = null;
    MenuItem[] groups = getNodeGroups();

    if (groups != null) {
      int count = groups.length;
      String[] temp = new String[count];
      int total = 0;

      for (int i = 0; i < count; i++) {
        if (groups[i].isActive())
          continue;
        temp[(total++)] = groups[i].getName();
      }

      if (total > 0)
      {
        if (total < count) {
          names = new String[total];
          System.arraycopy(temp, 0, names, 0, total);
          temp = null;
        }
        else {
          names = temp;
        }
      }
    }
    return names;
  }

  /**
   * Mirror of getPlainNames that keeps only the active groups.
   */
  public String[] getFlaggedNames()
  {
    String[] names = null;
    MenuItem[] groups = getNodeGroups();

    if (groups != null) {
      int count = groups.length;
      String[] temp = new String[count];
      int total = 0;

      for (int i = 0; i < count; i++) {
        if (!groups[i].isActive())
          continue;
        temp[(total++)] = groups[i].getName();
      }

      if (total > 0)
      {
        if (total < count) {
          names = new String[total];
          System.arraycopy(temp, 0, names, 0, total);
          temp = null;
        }
        else {
          names = temp;
        }
      }
    }
    return names;
  }

  /**
   * Pops history until item is popped or the stack empties, then rereads item; a menu or form
   * pushes itself again, so it ends on top. If item was not in history the whole stack is cleared
   * first. Returns null when history is already empty.
   */
  public Object popTo(int item) {
    if (!this.history.isEmpty()) {
      while ((this.history.size() > 0) && (item != ((Integer)this.history.pop()).intValue())) {
        continue;
      }

      return readNode(item);
    }
    return null;
  }

  public Object popNode() {
    int idx = -1;
    if (!this.history.isEmpty()) {
      // Dialogs are never pushed, so the top entry is the node beneath the dialog; popping and
      // rereading it restores that node and pushes it again.
      if (this.nodeType == 5) {
        idx = ((Integer)this.history.pop()).intValue();
      }
      else if (this.history.size() > 1) {
        this.history.pop();
        idx = ((Integer)this.history.pop()).intValue();
      }
      return readNode(idx);
    }
    return null;
  }

  public int getLastIndex() {
    return this.lastIndex;
  }

  /**
   * Seeks to index, parses the record according to its type byte and makes the result current; a
   * negative index returns null and leaves current as it was. A read error is logged and current
   * becomes null, as it does for an unknown type.
   */
  private Object readNode(int index) {
    Object node = null;
    if (index < 0) {
      return null;
    }

    try
    {
      seekNode(index);

      // Only menus and forms enter history; reaching the root menu starts a new history, so going
      // back can't pass it. The push happens before parsing, so the offset stays in history even
      // if the parse fails.
      if ((this.nodeType == 1) || (this.nodeType == 3))
      {
        if (this.rootIndex == index) {
          this.history.removeAllElements();
        }

        this.history.push(new Integer(index));
      }

      if (this.nodeType == 0) {
        node = readHeaderNode();
      } else if (this.nodeType == 1) {
        node = readMenuNode(index);
      } else if (this.nodeType == 3) {
        node = readFormNode(index);
      } else if (this.nodeType == 5) {
        node = readDialogNode(index);
      } else if (this.nodeType == 4) {
        // Recorded before parsing, so it is set even when the page fails to parse.
        this.lastIndex = index;

        node = readPageNode(index);
      } else if (this.nodeType == 6) {
        node = readPhoneNode(index);
      } else if (this.nodeType == 7) {
        node = readUrlNode(index);
      } else if (this.nodeType == 8) {
        node = readActionNode(index);
      } else if (this.nodeType == 9)
        node = readMediaNode(index);
    }
    catch (Exception ex) {
      Log.write(new StringBuffer().append("ProfileParser Load Action ").append(ex.getMessage()).toString());
    }
    this.current = null;
    this.current = node;
    node = null;

    return this.current;
  }

  /**
   * Parses the type 0 header. Fields are positional, so every read must follow the stored order,
   * including values that are read and dropped.
   */
  private Object readHeaderNode() {
    RecordInfo node = new RecordInfo();
    this.flags = readFlags(2);
    node.setPath(this.reader.readUTF());
    node.setRootIndex(this.reader.readInt());
    node.setPriority(this.reader.readInt());
    // Read and dropped only to keep the stream aligned, like the strings that follow and those at
    // bits 10.
    this.reader.readInt();
    this.reader.readUTF();
    node.setName(this.reader.readUTF());
    node.setVersion(this.reader.readUTF());
    this.reader.readUTF();
    node.setFeatured(this.flags[2]);

    // Bit 3 marks a list of addresses prefixed by a count byte.
    if (this.flags[3]) {
      byte count = this.reader.readByte();
      if (count > 0) {
        String[] tags = new String[count];
        for (int i = 0; i < count; i++) {
          tags[i] = this.reader.readUTF();
        }
        node.setAddresses(tags);
      }
    }
    if (this.flags[4])
      node.setTitle(this.reader.readUTF());
    if (this.flags[5])
      node.setRootHint(this.reader.readUTF());
    if (this.flags[6])
      node.setSource(this.reader.readUTF());
    if (this.flags[7])
      node.setCategory(this.reader.readUTF());
    if (this.flags[8])
      node.setIntroText(this.reader.readUTF());
    if (this.flags[9])
      node.setPublisher(this.reader.readUTF());
    if (this.flags[10])
      this.reader.readUTF();
    node.setKey(this.reader.readUTF());
    node.setType(this.reader.readByte());

    // A timestamp follows only for a positive type; applySession later uses the same type as the
    // session period.
    if (node.getType() > 0) {
      node.setTimestamp(this.reader.readLong());
    }
    node.setSendDelay(this.reader.readByte());
    if (this.flags[12]) {
      node.setAlias(this.reader.readUTF());
    }
    if (this.flags[13]) {
      node.setDisplayNames(this.reader.readUTF());
    }
    if (this.flags[14])
      node.setSequence(this.reader.readInt());
    // Bit 15 announces a second two-byte flag block, which replaces the first, so the later bit
    // numbers count from 0 again.
    if (this.flags[15]) {
      this.flags = readFlags(2);
      if (this.flags[0])
        node.setListKeys(this.reader.readUTF());
      if (this.flags[1])
        node.setPosition(this.reader.readInt());
      if (this.flags[2])
        node.setLabel(this.reader.readUTF());
      if (this.flags[3])
        node.setNickname(this.reader.readUTF());
      if (this.flags[4])
        node.setExitIndex(this.reader.readInt());
      if (this.flags[5])
        node.setNotes(this.reader.readUTF());
      if (this.flags[6]) {
        node.setComment(this.reader.readUTF());
      }
      node.setEnabled(this.flags[7]);
      node.setReadOnly(this.flags[8]);
      node.setLocked(this.flags[9]);
      node.setHidden(this.flags[10]);
    }
    this.flags = null;
    return node;
  }

  /**
   * Parses a type 1 menu record whose index is its own offset, then hands it to convert, which
   * also reads the item records that follow.
   */
  private Object readMenuNode(int index) {
    MenuItem2 node = new MenuItem2();
    this.flags = readFlags(1);
    node.setIndex(index);
    node.setEnabled(this.flags[0]);
    node.setHidden(this.flags[1]);
    node.setLocked(this.flags[2]);

    if (this.flags[3]) {
      node.setName(this.reader.readUTF());
    }
    if (this.flags[4])
      node.setDescription(this.reader.readUTF());
    if (this.flags[5])
      node.setTag(this.reader.readUTF());
    if (this.flags[6]) {
      node.setChildren(readGroups());
    }
    // Bit 7 announces one more flag byte carrying the title and the active state.
    if (this.flags[7]) {
      this.flags = readFlags(1);

      if (this.flags[0]) {
        node.setTitle(this.reader.readUTF());
        node.setSelection(this.reader.readInt());
      }

      node.setActive(this.flags[1]);
    }
    // The item count is the last field, so the stream sits at the first item record when convert
    // starts.
    node.setCount(this.reader.readInt());
    this.flags = null;

    return convert(node);
  }

  /**
   * Parses one type 2 item record: mode and target are always present; title, subtitle and info
   * appear only when their bits are set.
   */
  private Object readItemNode(int index) {
    SessionState node = new SessionState();
    this.flags = readFlags(1);
    node.setIndex(index);
    node.setDirty(this.flags[0]);
    node.setMode(this.reader.readInt());

    if (this.flags[1])
      node.setTitle(this.reader.readUTF());
    if (this.flags[2])
      node.setSubtitle(this.reader.readUTF());
    if (this.flags[3])
      node.setInfo(this.reader.readUTF());
    node.setTarget(this.reader.readInt());
    this.flags = null;

    return node;
  }

  /**
   * Parses a type 3 form record from three flag bytes, 24 flags, of which bits 0 to 20 are read.
   */
  private Object readFormNode(int index) {
    ItemSettings node = new ItemSettings();
    this.flags = readFlags(3);
    node.setNodeIndex(index);
    node.setEnabled(this.flags[0]);
    node.setSelected(this.flags[1]);
    node.setVisible(this.flags[2]);
    node.setExpanded(this.flags[3]);
    node.setActive(this.flags[4]);
    node.setChecked(this.flags[5]);
    if (this.flags[6]) {
      node.setHeader(this.reader.readUTF());
    }
    if (this.flags[7])
      node.setFooter(this.reader.readUTF());
    if (this.flags[8])
      node.setHint(this.reader.readUTF());
    node.setFocused(this.flags[9]);
    if (this.flags[10]) {
      node.setCaption(this.reader.readUTF());
    }
    if (this.flags[11]) {
      node.setItems(readGroups());
    }
    if (this.flags[12]) {
      node.setLabel(this.reader.readUTF());
      node.setTooltip(this.reader.readUTF());
    }
    node.setTarget(this.reader.readInt());
    node.setInputType(this.reader.readByte());

    node.setMinWidth(this.reader.readShort());
    node.setMaxWidth(this.reader.readShort());

    // A positive third width fixes both bounds to itself; otherwise a record whose bounds are both
    // zero gets a minimum of 1. For example 0, 10, 0 keeps 0 and 10, 0, 0, 0 becomes 1 and 0, and
    // 0, 10, 5 becomes 5 and 5.
    short initWidth = this.reader.readShort();
    if (initWidth > 0) {
      node.setMaxWidth(initWidth);
      node.setMinWidth(initWidth);
    }
    else if ((node.getMinWidth() == 0) && (node.getMaxWidth() == 0))
    {
      node.setMinWidth((short)1);
    }

    // Bit 20, also stored as hovered, raises a minimum that is still zero to 1, so 0, 10, 0 with
    // bit 20 set ends as 1 and 10.
    if ((node.getMinWidth() == 0) && (this.flags[20]))
    {
      node.setMinWidth((short)1);
    }

    node.setScale(this.reader.readFloat());

    if (this.flags[13])
      node.setSubtitle(this.reader.readUTF());
    if (this.flags[14])
      node.setDescription(this.reader.readUTF());
    node.setEditable(this.flags[15]);
    if (this.flags[16])
      node.setPrefix(this.reader.readUTF());
    if (this.flags[17]) {
      node.setSuffix(this.reader.readUTF());
      node.setIndex(this.reader.readInt());
    }

    node.setHighlighted(this.flags[18]);
    node.setPressed(this.flags[19]);
    node.setHovered(this.flags[20]);
    this.flags = null;

    return node;
  }

  /**
   * Parses a type 5 dialog record; kind and display time come before the optional fields, and bit
   * 7 announces an extra flag byte.
   */
  private Object readDialogNode(int index) {
    ItemData node = new ItemData();
    this.flags = readFlags(1);
    node.setIndex(index);
    node.setKind(this.reader.readByte());
    node.setDisplayTime(this.reader.readShort());
    node.setEnabled(this.flags[0]);
    node.setSelected(this.flags[1]);
    if (this.flags[2])
      node.setTitle(this.reader.readUTF());
    if (this.flags[3])
      node.setSubtitle(this.reader.readUTF());
    if (this.flags[4]) {
      node.setChildren(readGroups());
    }
    node.setExpanded(this.flags[5]);
    if (this.flags[6]) {
      node.setTag(this.reader.readUTF());
    }
    node.setTarget(this.reader.readInt());
    if (this.flags[7]) {
      this.flags = readFlags(1);

      if (this.flags[0]) {
        node.setHint(this.reader.readUTF());
      }
      if (this.flags[1]) {
        node.setAlias(this.reader.readUTF());
        node.setPosition(this.reader.readInt());
      }

      node.setDirty(this.flags[2]);
      node.setHidden(this.flags[3]);
    }
    this.flags = null;

    return node;
  }

  /**
   * Parses a type 4 page record from two flag bytes, keeping index as its position; bit 15
   * announces two more flag bytes.
   */
  private Object readPageNode(int index) {
    MessageDetails node = new MessageDetails();
    this.flags = readFlags(2);
    node.setPosition(index);
    node.setRead(this.flags[0]);
    node.setDeleted(this.flags[1]);
    node.setBody(this.reader.readUTF());

    if (this.flags[2]) {
      node.setTitle(this.reader.readUTF());
    }
    if (this.flags[3])
      node.setDestination(this.reader.readUTF());
    if (this.flags[4])
      node.setServer(this.reader.readUTF());
    if (this.flags[5])
      node.setPath(this.reader.readUTF());
    node.setTarget(this.reader.readInt());
    if (this.flags[6]) {
      node.setParts(readTriples());
    }
    if (this.flags[7]) {
      node.setAttachments(readAttachments());
    }
    if (this.flags[8]) {
      node.setRecipients(readRecipients());
    }
    if (this.flags[9])
      node.setSender(this.reader.readUTF());
    if (this.flags[10]) {
      node.setTags(readStringPairs());
    }
    if (this.flags[11])
      node.setAddress(this.reader.readUTF());
    if (this.flags[12])
      node.setSubject(this.reader.readUTF());
    // The extras hold one check bit per recipient, so they depend on the recipient list read under
    // bit 8.
    if (this.flags[13]) {
      node = readPageExtras(node);
    }
    node.setUrgent(this.flags[14]);

    if (this.flags[15]) {
      this.flags = readFlags(2);
      node.setEncrypted(this.flags[0]);
      node.setSent(this.flags[1]);
      node.setDelivered(this.flags[2]);
      node.setSelected(this.flags[3]);
    }
    this.flags = null;
    return node;
  }

  // Reads a bit mask and applies one bit to each recipient in order.
  private MessageDetails readPageExtras(MessageDetails node) {
    try {
      byte count = this.reader.readByte();
      // The count and mask bytes are consumed before the recipients are touched, so if no
      // recipient list was read, the resulting exception is swallowed with the stream still in
      // step.
      byte[] flags = new byte[count];
      this.reader.readInto(flags);

      int offset = 0;
      int total = node.getRecipients().length;
      for (int i = 0; i < count; i++) {
        // Bit j of byte i belongs to recipient 8 * i + j; with 10 recipients and 2 bytes, bits 2
        // to 7 of the second byte are ignored.
        for (int j = 0; j < 8; j++) {
          if (offset >= total)
            continue;
          node.getRecipients()[(offset++)].setChecked((flags[i] & 1 << j) != 0);
        }

      }

      flags = null;
    }
    catch (Exception ex) {
    }
    return node;
  }

  /**
   * Type 6 record: a name and the target offset that resolveNode follows.
   */
  private Object readPhoneNode(int index) {
    EntryAttributes node = new EntryAttributes();
    node.setIndex(index);
    node.setName(this.reader.readUTF());
    node.setTarget(this.reader.readInt());
    return node;
  }

  /**
   * Type 7 record: a URL and the target offset that resolveNode follows.
   */
  private Object readUrlNode(int index) {
    ServerConfig node = new ServerConfig();
    node.setIndex(index);
    node.setUrl(this.reader.readUTF());
    node.setTarget(this.reader.readInt());
    return node;
  }

  /**
   * Type 8 record: optional text, field options and option array around a mandatory position,
   * which resolveNode uses as the next offset.
   */
  private Object readActionNode(int index) {
    FormField node = new FormField();
    this.flags = readFlags(1);
    node.setIndex(index);
    node.setEnabled(this.flags[0]);
    node.setVisible(this.flags[1]);
    if (this.flags[2])
      node.setText(this.reader.readUTF());
    if (this.flags[3]) {
      node.setItems(readFieldOptions());
    }
    node.setPosition(this.reader.readInt());
    if (this.flags[4]) {
      node.setOptions(readOptionArray());
    }
    this.flags = null;
    return node;
  }

  /**
   * Type 9 record: type and value strings and the target index that resolveNode follows.
   */
  private Object readMediaNode(int index) {
    MediaNode node = new MediaNode();
    node.setIndex(index);
    node.setType(this.reader.readUTF());
    node.setValue(this.reader.readUTF());
    node.setTargetIndex(this.reader.readInt());
    return node;
  }

  /**
   * Count-prefixed list. The count is a signed byte, so a list holds at most 127 entries, and a
   * count byte of 0x80 or more is negative and makes array creation throw, which readNode logs.
   */
  private Option[] readOptionArray() {
    byte count = this.reader.readByte();
    Option[] options = new Option[count];
    for (int i = 0; i < count; i++) {
      options[i] = new Option();
      options[i].setPrimaryText(this.reader.readUTF());
      options[i].setEnabled(this.reader.readBoolean());
      options[i].setSecondaryText(this.reader.readUTF());
    }
    return options;
  }

  private Attachment[] readAttachments() {
    byte count = this.reader.readByte();
    Attachment[] attachments = new Attachment[count];
    for (int i = 0; i < count; i++) {
      // Java evaluates arguments left to right, so the constructor receives three strings and an
      // int in stream order.
      attachments[i] = new Attachment(this.reader.readUTF(), this.reader.readUTF(), this.reader.readUTF(), this.reader.readInt());
    }

    return attachments;
  }

  private FieldOption[] readFieldOptions() {
    byte count = this.reader.readByte();
    FieldOption[] options = new FieldOption[count];
    for (int i = 0; i < count; i++) {
      options[i] = new FieldOption();
      options[i].setName(this.reader.readUTF());
      options[i].setSelected(this.reader.readBoolean());
      options[i].setValue(this.reader.readUTF());
      options[i].setIndex(this.reader.readInt());
    }
    return options;
  }

  private CountedName[] readRecipients() {
    byte count = this.reader.readByte();
    CountedName[] names = new CountedName[count];
    for (int i = 0; i < count; i++) {
      names[i] = new CountedName(this.reader.readUTF(), this.reader.readInt());
    }
    return names;
  }

  private StringPair[] readStringPairs() {
    byte count = this.reader.readByte();
    StringPair[] pairs = new StringPair[count];
    for (int i = 0; i < count; i++) {
      pairs[i] = new StringPair(this.reader.readUTF(), this.reader.readUTF());
    }
    return pairs;
  }

  private Record[] readTriples() {
    byte count = this.reader.readByte();
    Record[] records = new Record[count];
    for (int i = 0; i < count; i++) {
      records[i] = new Record(this.reader.readUTF(), this.reader.readUTF(), this.reader.readUTF());
    }
    return records;
  }

  private MenuItem[] readGroups() {
    byte count = this.reader.readByte();
    MenuItem[] items = new MenuItem[count];
    for (int i = 0; i < count; i++) {
      // Each group is a name, an active flag and a record offset, read in argument order.
      items[i] = new MenuItem(this.reader.readUTF(), this.reader.readBoolean(), this.reader.readInt());
    }

    return items;
  }

  // Unpacks each byte into eight flags, least significant bit first.
  private boolean[] readFlags(int count) {
    byte[] data = new byte[count];
    this.reader.readInto(data);

    // count bytes give count * 8 flags; a first byte of 0x05 sets flags 0 and 2 only.
    boolean[] flags = new boolean[count * 8];

    int k = 0;
    for (int i = 0; i < count; i++) {
      for (int j = 0; j < 8; j++) {
        flags[(k++)] = ((data[i] & 1 << j) != 0);
      }

    }

    return flags;
  }

  /**
   * Reopens the current profile for a backward seek; reader is left null when the path is unknown
   * or loading fails, so the next read throws and seekNode swallows it.
   */
  private void openSource()
  {
    try {
      String name = Config.getProfilePath(this.profileName);
      if (name == null) {
        return;
      }

      this.reader = new ByteStreamReader();
      if (!this.reader.loadData(name)) {
        return;
      }

      this.reader = null;
    }
    catch (Exception ex)
    {
    }
  }

  // Moves to the record at the given offset; going backwards reopens the source.
  private void seekNode(int offset) {
    try {
      byte type;
      // this.offset briefly holds the gap: moving from 40 to a record at 100 skips 60 bytes.
      if (this.offset <= offset) {
        this.offset = (offset - this.offset);
        this.reader.skipBytes(this.offset);
      }
      else
      {
        // Going backwards reopens from the start and discards offset bytes; closeReader has
        // already zeroed the position.
        closeReader();
        openSource();
        this.reader.discardBytes(offset);
      }

      // Item records (type 2) keep the enclosing menu's type.
      if ((type = this.reader.readByte()) != 2) {
        this.nodeType = type;
      }
      // Points past the record: one type byte, two length bytes and the payload, so a record at
      // 100 with length 25 gives 128. The payload must then be read in full for the next forward
      // skip to land correctly.
      this.offset = (offset + 1 + this.reader.readShort() + 2);
    }
    catch (Exception ex) {
    }
  }

  /**
   * Creates a reader for the named profile and reports whether it opened, leaving reader null on
   * failure. offset is not reset here, so the first seek relies on closeReader having zeroed it.
   */
  private boolean openProfile(String name) {
    String path = null;
    boolean ok = false;
    path = Config.getProfilePath(name);
    this.profileName = name;
    if (path != null) {
      this.reader = new ByteStreamReader();
      // loadData reports a failure with true.
      if (this.reader.loadData(path)) {
        this.reader = null;
      } else {
        ok = true;
      }
    }

    return ok;
  }

  /**
   * Delegates to the variable store, passing masked through; null before loadProfile or after
   * clearState.
   */
  public String getVariable(String name, boolean masked) {
    if (this.variables != null) {
      return this.variables.lookup(name, masked);
    }
    return null;
  }

  private void initVariables() {
    this.variables = new KeyValueStore();
    this.variables.load(Config.getVariablesName(this.currentName));
  }

  /**
   * Stores value under name and smsValue under name plus ".smsValue", each only when non-null and
   * without a masked form; needs a loaded profile.
   */
  public void setValue(String name, String value, String smsValue)
  {
    if (value != null) {
      this.variables.put(null, name, value);
    }
    if (smsValue != null)
      this.variables.put(null, new StringBuffer().append(name).append(".").append("smsValue").toString(), smsValue);
  }

  /**
   * Stores the value together with its masked form from maskString, which is null when mask is
   * null or value is empty.
   */
  public void setMaskedValue(String name, String value, String mask)
  {
    String masked = maskString(value, mask);
    this.variables.put(masked, name, value);
  }

  public void clearVariable(String name)
  {
    if (this.variables != null)
      this.variables.remove(name);
  }

  // Replaces each character of the input with '*' where the mask has '*'; a mask of "*" hides everything.
  private String maskString(String input, String mask)
  {
    int count;
    // Returns null when mask is null or input is empty. Input 123456 with mask **34 gives **3456:
    // positions past the mask, and mask characters other than '*', keep the input character.
    if ((mask != null) && ((count = input.length()) > 0)) {
      StringBuffer text = new StringBuffer();

      for (int i = 0; i < count; i++) {
        if (mask.compareTo("*") == 0) {
          text.append("*");
        } else {
          if (i < mask.length() && "*".compareTo(new StringBuffer().append(mask.charAt(i)).toString()) == 0) {
            text.append("*");
            continue;
          }

          text.append(input.charAt(i));
        }
      }

      return text.toString();
    }
    return null;
  }

  /**
   * Writes the session record: visible flag, period byte and, when the period is positive, the
   * counter and the current time, against which later loads measure elapsed days. Does nothing
   * without a session.
   */
  private void saveSession() {
    if (this.session != null) {
      DataWriter writer = new DataWriter();

      writer.writeBoolean(this.session.isVisible());
      writer.writeSignedByte(this.session.getState());

      if (this.session.getState() > 0) {
        writer.writeInt(this.session.getIndex());
        writer.writeLong(new Date().getTime());
      }

      byte[] data = writer.toByteArray();
      writer.close();
      writer = null;
      RecordStorage.write(Config.getSessionKey(this.currentName), data);
    }
  }

  /**
   * Reports the visible flag, which resetSession clears; false without a session.
   */
  public boolean isInitialized() {
    if (this.session != null) {
      return this.session.isVisible();
    }
    return false;
  }

  /**
   * Clears byte 0, the visible flag, in the stored record and in memory; the rest of the record is
   * left alone.
   */
  public void resetSession() {
    if (this.session != null) {
      byte[] data = RecordStorage.read(Config.getSessionKey(this.currentName));
      if (data != null) {
        data[0] = 0;
        RecordStorage.write(Config.getSessionKey(this.currentName), data);
      }
      this.session.setVisible(false);
    }
  }

  /**
   * Raises the counter when the period is positive and rewrites bytes 2 to 5, the int that
   * saveSession places after the flag and period bytes, high byte first; 300 becomes 0, 0, 1, 44.
   * The stored time is not touched, so the period still runs from the last save.
   */
  public void incrementCount() {
    if ((this.session != null) && (this.session.getState() > 0)) {
      this.session.setIndex(this.session.getIndex() + 1);
      byte[] data = RecordStorage.read(Config.getSessionKey(this.currentName));
      if (data != null) {
        data[2] = (byte)(this.session.getIndex() >>> 24);
        data[3] = (byte)(this.session.getIndex() >>> 16);
        data[4] = (byte)(this.session.getIndex() >>> 8);
        data[5] = (byte)this.session.getIndex();
        RecordStorage.write(Config.getSessionKey(this.currentName), data);
      }
    }
  }

  /**
   * Restores or creates the session counter for currentName, rolls the period over once enough
   * days have passed, and saves when incremented ends up true.
   */
  private RecordInfo applySession(RecordInfo node, boolean incremented) {
    this.session = new Counter();
    byte[] data = RecordStorage.read(Config.getSessionKey(this.currentName));
    if (data != null) {
      this.resumeIndex = -1;
      // A stored record exists, so the caller's request to save is dropped; only a rollover saves.
      incremented = false;
      ByteStreamReader reader = new ByteStreamReader(data);
      this.session.setVisible(reader.readBoolean());
      this.session.setState(reader.readByte());

      if (this.session.getState() > 0) {
        this.session.setIndex(reader.readInt());
        // On rollover the levels record, if present, sets the maximum and minimum levels, the
        // finished count becomes the node's priority, and the counter restarts at 0.
        if (isDaysElapsed(reader.readLong(), this.session.getState()))
        {
          data = RecordStorage.read(Config.getLevelsKey(this.currentName));
          if (data != null) {
            reader = new ByteStreamReader(data);
            node.setMaxLevel(reader.readShort());
            node.setMinLevel(reader.readShort());
          }
          node.setPriority(this.session.getIndex());
          this.session.setIndex(0);
          incremented = true;
          data = null;
        }
      }

      reader.close();
      reader = null;
    } else {
      // First run: the header type becomes the period, the counter starts at 0 and the flag is
      // visible; saved only when the caller passed true.
      this.session.setState(node.getType());
      this.session.setIndex(0);
      this.session.setVisible(true);
    }

    if (incremented) {
      saveSession();
    }
    return node;
  }

  /**
   * Passes today's day, month and year and then those of the stored time to
   * StringUtil.daysBetween, and matches when the result is at least frequency; Calendar months are
   * zero-based and are passed as they are.
   */
  private boolean isDaysElapsed(long time, byte frequency) {
    boolean match = false;
    Calendar calendarA = Calendar.getInstance();
    Calendar calendarB = Calendar.getInstance();
    Date dateB = new Date();
    dateB.setTime(time);
    calendarB.setTime(dateB);

    if (StringUtil.daysBetween(calendarA.get(Calendar.DAY_OF_MONTH), calendarA.get(Calendar.MONTH), calendarA.get(Calendar.YEAR), calendarB.get(Calendar.DAY_OF_MONTH), calendarB.get(Calendar.MONTH), calendarB.get(Calendar.YEAR)) >= frequency)
    {
      match = true;
    }

    calendarA = null;
    calendarB = null;
    dateB = null;
    return match;
  }

  private void closeReader() {
    // Zeroes the position even when there is no reader, so the next seek starts from the beginning
    // of a freshly opened source.
    this.offset = 0;
    try {
      if (this.reader == null)
        return;
      this.reader.close();
      this.reader = null;
    }
    catch (Exception ex)
    {
    }
  }
}
