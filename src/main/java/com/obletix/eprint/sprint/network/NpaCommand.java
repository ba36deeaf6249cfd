/*
 * Runs a process-wide UDP client that sends command packets built by NpaSendCommand to a given IP
 * and handles replies on the same socket and port. Outgoing commands go into a locked FIFO that a
 * background send thread drains one entry per loop, while a receive thread splits each datagram
 * into a 12-byte header and a payload, replies with an ACK when the header carries a nonzero ack
 * number, and passes the payload to receiveDataAnalyze. That method rebuilds multi-packet payloads
 * across calls in shared fields (devCharContainer, extAlertContainer, versionStrContainer,
 * readSeq), decodes finished ones with the recursive RDCContainer parser, looks values up by id
 * paths and hands them to every registered callback on the receive thread. Use getInstance to
 * obtain the object, because the constructor binds the socket and starts both threads; clear stops
 * the loops, closes the socket and drops the singleton so the next getInstance builds a fresh one.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;

public class NpaCommand {
    public final String TAG = "NpaCommand";

    /**
     * Values passed as callbackType to onCallback, each filling different arguments: ERROR fills
     * recString with one text and recNums with three numbers, PRINTERNAME fills recString with
     * {model, ip}, INK_LEVEL fills recNums and rdcNum with two slots each, and VERSIONSTR fills
     * recString with {revision, product}; arguments not listed are null.
     */
    public static final int CALLBACKTYPE_ERROR = 1;
    public static final int CALLBACKTYPE_PRINTERNAME = 2;
    public static final int CALLBACKTYPE_INK_LEVEL = 3;
    public static final int CALLBACKTYPE_VERSIONSTR = 4;

    /**
     * Created lazily by getInstance and set back to null by clear, so a later getInstance binds a
     * new socket and starts new threads.
     */
    public static NpaCommand npaCommand = null;

    /**
     * Size of the single receive buffer; a longer datagram is truncated to this many bytes by
     * DatagramSocket.receive.
     */
    static final int buffMaxSize = 128;

    /**
     * Host part of the sender of the most recent datagram, used as the ACK destination and
     * reported to PRINTERNAME callbacks.
     */
    String readIpAddress = null;
    SocketAddress readAddress;
    /**
     * Used both as the local bind port in createSocket and as the destination port in sendUDP, so
     * setPort changes both at once.
     */
    int port = 9300;
    /**
     * FIFO of pending packets; every reader and writer locks on the list itself, producers append
     * at the end and NpaSendTask removes from index 0.
     */
    ArrayList<NpaCommandData> commandData = null;

    DatagramSocket socket = null;

    /**
     * Shared packet builder: each caller sets data and reads getSendData inside one synchronized
     * block so another thread cannot rebuild the packet in between.
     */
    NpaSendCommand sendCom = null;

    private Thread sendThread = null;
    private Thread sendForceThred = null;
    private Thread receiveThread = null;
    /**
     * Gate checked by the send loop before it sends; set true when the send task starts and after
     * every received datagram.
     */
    boolean sendEnable = false;

    boolean sendLoop = true;
    /**
     * Handoff slots for NpaSendForceTask: filled by sendNpaForceCommand just before it starts the
     * thread, and reset by the task after sending.
     */
    private byte[] sendForceData = null;
    private int sendForceType = 0;
    private String sendForceIp = null;
    boolean receiveLoop = true;

    NpaData npaData = null;
    ArrayList<callback> recCallback = null;
    /**
     * Reused for every receive and zeroed before each one, because NpaData.inData reads the whole
     * array, not just the received length.
     */
    byte[] recData = new byte[buffMaxSize];
    /**
     * Tree from the most recent container parse; replaced on each parse in receiveDataAnalyze or
     * rdcContenerParser.
     */
    NpaCommand.RDCContainer rdcContainerData = null;
    ArrayList<Byte> recAllData = null;

    ParseString parseStrings = null;

    ArrayList<ContainerData> readContainer = null;
    /**
     * Accumulator for a payload that spans packets: created by the first packet (sequence 0) of a
     * 0xF0/0x73 reply and appended to by later packets with a nonzero sequence.
     */
    ContainerData extAlertContainer = null;
    /**
     * Same accumulator role for 0xE0/0x21 replies.
     */
    ContainerData devCharContainer = null;
    VersionStrData versionStrContainer = null;
    int containerNum = 0;

    /**
     * Which version field (0 to 3) the current 0x01 payload bytes go into; stepped by each
     * sequence-0 packet whose second command byte is nonzero.
     */
    int readSeq = 0;

    /**
     * Holds a reassembled payload: length is the total declared in the first packet and data the
     * bytes gathered so far; the payload is parsed once data.size() reaches length.
     */
    class ContainerData {
        ArrayList<Byte> encode = null;
        int length = 0;
        ArrayList<Byte> data = null;

        public ContainerData() {
            encode = new ArrayList<Byte>();
            data = new ArrayList<Byte>();
            length = 0;
        }
    }

    /**
     * Called on the receive thread while the recCallback lock is held; which arrays are filled
     * depends on callbackType.
     */
    public interface callback {
        void onCallback(int callbackType, String[] recString, int[] recNums, boolean[] rdcNum);
    }

    /**
     * One queued packet; the constructor copies the command bytes so a later rebuild of the shared
     * builder's array cannot alter a packet already in the queue.
     */
    public class NpaCommandData {
        byte[] commandData;
        int type;
        String ipAddress;

        public NpaCommandData(byte[] command, int commandType, String ip) {
            setCommandData(command, commandType, ip);
        }

        /**
         * A null command throws NullPointerException at the length read; the copy is element by
         * element into a fresh array.
         */
        public void setCommandData(byte[] command, int commandType, String ip) {
            commandData = new byte[command.length];
            for (int i = 0; i < command.length; i++) {
                commandData[i] = command[i];
            }
            type = commandType;
            ipAddress = ip;
        }

        public byte[] getCommandData() {
            return commandData;
        }

        public int getCommandType() {
            return type;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }

    /**
     * Header layout of every received datagram: byte 0 version, 1 command type, 2 flags, 3 port,
     * bytes 4-5 ack number and 6-7 sequence number (big-endian), 8-11 an id number, and everything
     * after byte 11 is the payload.
     */
    class NpaData {
        byte version = 0;
        byte cmd_type = 0;
        byte flags = 0;
        byte port = 0;
        short ack_number = 0;
        short seq_number = 0;
        int id_number = 0;

        byte[] npaData = null;

        public NpaData() {

        }

        /**
         * Input of 12 bytes or fewer leaves every field at its previous value, so the payload
         * stays null and receiveDataAnalyze rejects it.
         */
        public void inData(byte[] recData) {
            if (recData == null || recData.length <= 12)
                return;

            version = recData[0];
            cmd_type = recData[1];
            flags = recData[2];
            port = recData[3];
            // The cast to short makes values above 0x7FFF negative, e.g. bytes 0x80 0x01 give
            // -32767; the callers only compare these against zero, so the sign does not change
            // their outcome.
            ack_number = (short) (((recData[4] & 0xFF) << 8) + (recData[5] & 0xFF));
            seq_number = (short) (((recData[6] & 0xFF) << 8) + (recData[7] & 0xFF));
            // Four bytes fill the whole int, so a first byte of 0x80 or more gives a negative id.
            id_number = ((recData[8] & 0xFF) << 24) + ((recData[9] & 0xFF) << 16) + ((recData[10] & 0xFF) << 8) + (recData[11] & 0xFF);

            // The receive task passes the full 128-byte buffer, so the payload is always 116
            // bytes, with zeros after the real datagram end; receiveDataAnalyze uses its own
            // length field to find where the packet's bytes end.
            npaData = new byte[recData.length - 12];
            for (int i = 12, j = 0; i < recData.length; i++, j++) {
                npaData[j] = recData[i];
            }
        }

        public NpaData(byte[] recData) {
            inData(recData);
        }

    }

    /**
     * One node of a decoded tree: an item id and item type, each read as a big-endian number whose
     * byte width comes from the parse header, followed by child items for a container or a single
     * value for a leaf.
     */
    class RDCContainer {
        final static int ITEM_TYPE_CONTAINER = 0;
        final static int ITEM_TYPE_INTEGER = 1;
        final static int ITEM_TYPE_STRING = 2;
        final static int ITEM_TYPE_BYTEARRAY = 3;

        /**
         * Byte widths of the id, type, child-count, length-follow and data-length fields; each is
         * a single decimal digit taken from the text header, so it lies between 0 and 9.
         */
        int parseP_id;
        int parseP_dt;
        int parseC_ne;
        int parseC_ld;
        int parseD_ne;

        int item_id;
        int item_type;

        /**
         * Number of child items for a container; set to 1 for a leaf so every parsed node reports
         * at least one element.
         */
        int element_num;
        int length_follow;
        int element_length;

        ArrayList<ElementData> element_data;

        public RDCContainer() {

        }

        public RDCContainer(int p_id, int p_dt, int c_ne, int c_ld, int d_ne) {
            parseP_id = p_id;
            parseP_dt = p_dt;
            parseC_ne = c_ne;
            parseC_ld = c_ld;
            parseD_ne = d_ne;
        }

        /**
         * Expects the two bytes 0x00 0x01, then a 34-byte text header at indices 2 to 35 whose
         * characters at offsets 5, 10, 17, 22 and 29 are decimal digits giving the field widths,
         * then the root item from index 36. Returns the bytes consumed by the root, or -1 when the
         * two marker bytes differ. A non-digit at one of the offsets throws NumberFormatException,
         * and input shorter than 36 bytes fails with an exception.
         */
        public int startParse(byte[] data) {
            int ret = 0;

            if (data[0] == 0 && data[1] == 1) {
                byte[] parseStr = Arrays.copyOfRange(data, 2, 36);
                // Decoded with the platform default charset.
                String parseString = new String(parseStr);

                parseP_id = Integer.parseInt(parseString.substring(5, 6));
                parseP_dt = Integer.parseInt(parseString.substring(10, 11));
                parseC_ne = Integer.parseInt(parseString.substring(17, 18));
                parseC_ld = Integer.parseInt(parseString.substring(22, 23));
                parseD_ne = Integer.parseInt(parseString.substring(29, 30));

                parseStr = Arrays.copyOfRange(data, 36, data.length);

                ret = setData(parseStr);
            } else {
                ret = -1;
            }

            return ret;
        }

        /**
         * Parses one item from the start of data and returns how many bytes it used, which a
         * parent container adds to its offset to reach the next sibling. Returns 0 on empty input,
         * on an unknown type and on a truncated integer item, so a parent advances by nothing for
         * such a child. element_data is replaced with a new list at the start of every call.
         */
        public int setData(byte[] data) {
            int ret = 0;
            int pos = 0;
            int num = 0;

            element_data = new ArrayList<ElementData>();
            if (data.length == 0) {
                return ret;
            }

            // Big-endian accumulation: with a width of 2 and bytes 0x01 0x2C the result is 0x012C
            // = 300. Widths above 4 shift the high bytes out of the int.
            for (int i = 0; i < parseP_id; i++) {
                num <<= 8;
                num += (data[i + pos] & 0xFF);
            }
            item_id = num;
            pos += parseP_id;
            num = 0;

            for (int i = 0; i < parseP_dt; i++) {
                num <<= 8;
                num += (data[i + pos] & 0xFF);
            }
            item_type = num;
            pos += parseP_dt;
            num = 0;

            // Type values: 0 container, 1 integer, 2 string, 3 byte array.
            switch (item_type) {
                case ITEM_TYPE_CONTAINER:
                    for (int i = 0; i < parseC_ne; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    element_num = num;
                    pos += parseC_ne;
                    num = 0;

                    for (int i = 0; i < parseC_ld; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    length_follow = num;
                    pos += parseC_ld;

                    // Each child is a new node with the same widths, parsed from a slice starting
                    // at the current offset; its returned size moves pos to the next child.
                    // Example with id, type and data-length widths 1, 1 and 2: the child bytes 05
                    // 01 00 02 01 F4 give id 5, type integer, length 2 and value 0x01F4 = 500,
                    // using 6 bytes.
                    for (int i = 0; i < element_num; i++) {
                        RDCContainer elementCont = new RDCContainer(parseP_id, parseP_dt, parseC_ne, parseC_ld, parseD_ne);
                        byte[] elementData = Arrays.copyOfRange(data, pos, data.length);
                        pos += elementCont.setData(elementData);
                        ElementData elementElm = new ElementData();
                        elementElm.container = elementCont;
                        element_data.add(elementElm);
                    }
                    break;
                case ITEM_TYPE_INTEGER:
                    // Integer items only: if the length field or the value runs past the end of
                    // the input, the item is dropped and 0 is returned.
                    if (data.length < pos + parseD_ne) {
                        return ret;
                    }

                    for (int i = 0; i < parseD_ne; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    element_length = num;
                    pos += parseD_ne;
                    num = 0;

                    if (data.length < pos + element_length) {
                        return ret;
                    }
                    // The value is element_length bytes read big-endian into an int, so lengths
                    // over 4 bytes keep only the low 4 bytes.
                    for (int i = 0; i < element_length; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    ElementData elementElm = new ElementData();
                    elementElm.num = num;
                    element_data.add(elementElm);
                    pos += element_length;
                    // A freshly built node starts with element_num 0, so leaves end up reporting
                    // 1.
                    if (element_num == 0)
                        element_num = 1;
                    break;
                case ITEM_TYPE_STRING:
                    for (int i = 0; i < parseD_ne; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    element_length = num;
                    pos += parseD_ne;

                    // Arrays.copyOfRange pads with zero bytes when the declared length runs past
                    // the end, and throws when pos itself lies past the end; the text is decoded
                    // with the default charset.
                    byte[] elementStr = Arrays.copyOfRange(data, pos, pos + element_length);
                    ElementData elementElmStr = new ElementData();
                    elementElmStr.strings = new String(elementStr);
                    element_data.add(elementElmStr);
                    pos += element_length;
                    if (element_num == 0)
                        element_num = 1;
                    break;
                case ITEM_TYPE_BYTEARRAY:
                    for (int i = 0; i < parseD_ne; i++) {
                        num <<= 8;
                        num += (data[i + pos] & 0xFF);
                    }
                    element_length = num;
                    pos += parseD_ne;
                    ElementData elementElmByte = new ElementData();

                    elementElmByte.bytes = Arrays.copyOfRange(data, pos, pos + element_length);
                    element_data.add(elementElmByte);
                    pos += element_length;
                    if (element_num == 0)
                        element_num = 1;
                    break;
                default:
                    // Unknown types are logged and report 0 bytes used.
                    LogPrintF.d("RDC Parser", "item type Error!! : " + item_type);
                    return ret;
            }
            return pos;
        }

        /**
         * Debug dump through LogPrintF: the five widths first, then the tree walked by
         * displayContainerData.
         */
        public void displayAllContainer() {
            LogPrintF.d("RDC Parser", "Display Container Data");
            LogPrintF.d("RDC Parser", " Parse String : P{[ID:" + parseP_id + ",DT:" + parseP_dt + "]}C{[NE:"
                    + parseC_ne + ",LD:" + parseC_ld + "]}D{[NE:" + parseD_ne + ",DA}");
            displayContainerData(this);
        }

        /**
         * Recurses into each child of a container and logs the id once per child; leaves log only
         * their first element.
         */
        public void displayContainerData(RDCContainer cont) {
            switch (cont.item_type) {
                case ITEM_TYPE_CONTAINER:
                    for (int i = 0; i < cont.element_data.size(); i++) {
                        LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : Container");
                        displayContainerData(cont.element_data.get(i).container);
                    }
                    break;
                case ITEM_TYPE_INTEGER:
                    LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : "
                            + cont.element_data.get(0).num);
                    break;
                case ITEM_TYPE_STRING:
                    LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : "
                            + cont.element_data.get(0).strings);
                    break;
                case ITEM_TYPE_BYTEARRAY:
                    LogPrintF.d("RDC display", "id : " + cont.item_id + ", type : int, data : "
                            + cont.element_data.get(0).bytes);
                    break;
                default:
                    LogPrintF.d("RDC display", "id : " + cont.item_id + ", type not found : " + cont.item_type);
                    break;
            }

        }

        /**
         * Looks up a node by a path of item ids: id_list[0] must equal cont's id. A one-id path
         * returns that node's element list, and for a container that list holds the child
         * wrappers. A longer path on a container tries each child with the rest of the path, depth
         * first, and returns the first non-null result, so among siblings sharing an id the
         * earliest wins. Reaching a leaf with ids left returns the leaf's elements and ignores the
         * rest of the path. A null node, an empty path, a leading id of 0 or a mismatch gives
         * null.
         */
        public ArrayList<ElementData> readElementData(int[] id_list, RDCContainer cont) {
            int list_length = id_list.length;
            ArrayList<ElementData> ret = null;

            if (cont == null) {
                return ret;
            }
            if (list_length == 0) {
                return ret;
            }
            if (id_list[0] == 0) {
                return ret;
            }
            if (id_list[0] == cont.item_id) {
                if (id_list.length == 1) {
                    LogPrintF.d("RDC Parser", "ret element");
                    ret = cont.element_data;
                    return ret;
                } else {
                    switch (cont.item_type) {
                        case ITEM_TYPE_CONTAINER:
                            for (int i = 0; i < cont.element_data.size(); i++) {
                                // The remaining path is the same for every child, so with path
                                // {1,2,12} on root id 1, each child of the root is tried with
                                // {2,12}.
                                int[] id_listNew = Arrays.copyOfRange(id_list, 1, id_list.length);
                                ret = readElementData(id_listNew, cont.element_data.get(i).container);
                                if (ret != null) {
                                    return ret;
                                }
                            }
                            break;
                        case ITEM_TYPE_INTEGER:
                            ret = cont.element_data;
                            return ret;
                        case ITEM_TYPE_STRING:
                            ret = cont.element_data;
                            return ret;
                        case ITEM_TYPE_BYTEARRAY:
                            ret = cont.element_data;
                            return ret;
                        default:
                            break;
                    }
                }
            }

            return null;
        }

    }

    /**
     * Holds the same five widths read from the same character offsets as startParse; a non-digit
     * at any of them throws NumberFormatException.
     */
    class ParseString {
        public int p_id;
        public int p_dt;
        public int c_ne;
        public int c_ld;
        public int d_ne;

        public ParseString() {
        }

        public ParseString(int p_id, int p_dt, int c_ne, int c_ld, int d_ne) {
            this.p_id = p_id;
            this.p_dt = p_dt;
            this.c_ne = c_ne;
            this.c_ld = c_ld;
            this.d_ne = d_ne;
        }

        public void setParseString(String strings) {
            p_id = Integer.parseInt(strings.substring(5, 6));
            p_dt = Integer.parseInt(strings.substring(10, 11));
            c_ne = Integer.parseInt(strings.substring(17, 18));
            c_ld = Integer.parseInt(strings.substring(22, 23));
            d_ne = Integer.parseInt(strings.substring(29, 30));
        }
    }

    /**
     * One element of a node: container is set for a container's children, num for integer leaves,
     * strings for string leaves and bytes for byte-array leaves. Reading num from any other kind
     * of element gives null, and unboxing that into an int throws NullPointerException.
     */
    class ElementData {
        RDCContainer container = null;
        Integer num = null;
        String strings = null;
        byte[] bytes = null;

        public ElementData() {
        }
    }

    /**
     * Gathers the three length-prefixed text fields of a 0x01 reply across packets; data takes the
     * bytes that arrive while readSeq is 0, and each text is built once its byte list reaches the
     * recorded length.
     */
    class VersionStrData {
        ArrayList<Byte> data = null;
        String productName = null;
        ArrayList<Byte> nameData = null;
        int nameLength = 0;
        String revisionNum = null;
        ArrayList<Byte> revisionData = null;
        int revisionLength = 0;
        String serialNum = null;
        ArrayList<Byte> serialData = null;
        int serialLength = 0;

        public VersionStrData() {
            data = new ArrayList<Byte>();
            productName = null;
            nameData = new ArrayList<Byte>();
            nameLength = 0;
            revisionNum = null;
            revisionData = new ArrayList<Byte>();
            revisionLength = 0;
            serialNum = null;
            serialData = new ArrayList<Byte>();
            serialLength = 0;
        }
    }

    /**
     * The first call binds the socket and starts both threads; later calls return the same object
     * until clear resets it.
     */
    public static NpaCommand getInstance() {
        if (npaCommand == null) {
            npaCommand = new NpaCommand();
        }
        return npaCommand;
    }

    /**
     * The queues and the builder are made before the threads start because both threads use them
     * at once; the socket is created first because the receive task ends immediately if socket is
     * still null, which is also what happens when binding fails.
     */
    NpaCommand() {
        super();
        sendCom = new NpaSendCommand();
        commandData = new ArrayList<NpaCommandData>();
        recCallback = new ArrayList<callback>();

        createSocket();

        sendThread = new Thread(new NpaSendTask());
        sendThread.start();

        receiveThread = new Thread(new NpaReceiveTask());
        receiveThread.start();
    }

    /**
     * Closing the socket wakes a receive blocked in socket.receive with an exception, after which
     * the loop sees receiveLoop false and ends.
     */
    public void clear() {
        stopTask();
        relaseSocket();

        npaCommand = null;
    }

    /**
     * Pending packets are dropped under the queue lock; the send thread sees sendLoop within about
     * 100 ms, because its sleep is split into 100 ms steps, while the receive thread leaves after
     * its next datagram or socket close.
     */
    public void stopTask() {
        sendLoop = false;
        synchronized (commandData) {
            commandData.clear();
        }

        receiveLoop = false;
    }

    /**
     * The new socket is bound before the old one is closed. If binding fails, createSocket leaves
     * the field unchanged, so the old socket is kept open but sends now target the new port.
     * Closing the old socket makes a receive blocked on it throw, and the next loop pass then uses
     * the new socket.
     */
    public void setPort(int newport) {
        port = newport;
        DatagramSocket oldSocket = socket;
        createSocket();
        if (oldSocket != null && oldSocket != socket) {
            oldSocket.close();
        }
    }

    /**
     * Ignores a null address and the two literal addresses; otherwise builds the packet with ack
     * number 0 and queues a copy, holding the builder lock so the bytes read back are the ones
     * just built.
     */
    public void sendNpaCommand(int commandType, String ip) {
        if (ip == null || ip.equals("0.0.0.0") || ip.equals("0.0.0.1")) {
            return;
        }
        synchronized (sendCom) {
            sendCom.setSendData(commandType, 0);

            synchronized (commandData) {
                commandData.add(new NpaCommandData(sendCom.getSendData(), commandType, ip));
            }
        }
    }

    /**
     * Bypasses the queue and the sendEnable gate: the packet bytes, type and address are left in
     * the handoff fields and a new thread sends them at once.
     */
    public void sendNpaForceCommand(int commandType, String ip) {
        if (ip == null || ip.equals("0.0.0.0") || ip.equals("0.0.0.1")) {
            return;
        }
        synchronized (sendCom) {
            sendCom.setSendData(commandType, 0);

            sendForceData = sendCom.getSendData();
        }
        sendForceType = commandType;
        sendForceIp = ip;
        sendForceThred = new Thread(new NpaSendForceTask());
        sendForceThred.start();
    }

    /**
     * Same queuing path as sendNpaCommand, but the packet comes from setSendNetworkData with the
     * given wifiData.
     */
    public void sendNpaNetworkCommand(int commandType, String ip, NpaWifiData wifiData) {
        if (ip == null || ip.equals("0.0.0.0") || ip.equals("0.0.0.1")) {
            return;
        }
        synchronized (sendCom) {
            sendCom.setSendNetworkData(commandType, wifiData);

            synchronized (commandData) {
                commandData.add(new NpaCommandData(sendCom.getSendData(), commandType, ip));
            }
        }
    }

    /**
     * True only while a command of that type is still queued; once the send thread has sent and
     * removed it, this returns false.
     */
    public boolean checkNpaCommand(int commandType) {
        synchronized (commandData) {
            if (!commandData.isEmpty()) {
                for (int i = 0; i < commandData.size(); i++) {
                    if (commandData.get(i).getCommandType() == commandType) {
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }

    }

    /**
     * Drops every queued packet; a packet the send thread is already sending is not recalled,
     * because that thread holds the same lock while sending.
     */
    public void removeCommandAll() {
        synchronized (commandData) {
            if (!commandData.isEmpty()) {
                commandData.clear();
            }
        }
    }

    /**
     * Returns without sending when no socket exists. The host name is resolved with
     * InetAddress.getByName and the packet goes out from the shared socket, so replies reach the
     * receive thread on the same local port. Failures are logged, not thrown; the send thread, the
     * force thread and the receive thread's ACKs all come through here.
     */
    public void sendUDP(byte[] sendData, int type, String setip) {
        if (socket == null) {
            return;
        }

        try {
            LogPrintF.d(TAG, "SendData : length=" + sendData.length + ", address=" + setip + ", port=" + port);
            LogPrintF.d(TAG, "sendData type :" + type);
            LogPrintF.d(TAG, bytetoString(sendData));

            InetAddress serverAddr = InetAddress.getByName(setip);
            DatagramPacket packet = new DatagramPacket(sendData, sendData.length, serverAddr, port);
            socket.send(packet);

            switch (type) {

            }

        } catch (SocketException e) {

            LogPrintF.d(TAG, "SocketException : " + e.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * ArrayList.add accepts duplicates, so a callback added twice is called twice per event, and
     * removeCallback removes one occurrence.
     */
    public void setCallback(callback cb) {
        synchronized (recCallback) { recCallback.add(cb); }
    }

    public void removeCallback(callback cb) {
        synchronized (recCallback) { recCallback.remove(cb); }
    }

    /**
     * On a bind failure the stack trace is printed and socket keeps its previous value, which may
     * be null.
     */
    public void createSocket() {
        try {
            socket = new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the field to null after closing, so sendUDP then does nothing and the receive task
     * returns on its next pass.
     */
    public void relaseSocket() {
        if (socket != null) {
            if (!socket.isClosed()) {
                socket.close();
            }
            socket = null;
        }
    }

    /**
     * Sends the head of the queue, then removes it, then sleeps in ten 100 ms steps, so at most
     * about one packet goes out per second. sendUDP runs inside the queue lock, so producers wait
     * while the name lookup and send are in progress.
     */
    class NpaSendTask implements Runnable {

        @Override
        public void run() {
            sendEnable = true;
            sendLoop = true;

            while (sendLoop) {
                synchronized (commandData) {
                    if (!commandData.isEmpty() && sendEnable) {
                        byte[] data = commandData.get(0).getCommandData();
                        int type = commandData.get(0).getCommandType();
                        String ipAddress = commandData.get(0).getIpAddress();
                        sendUDP(data, type, ipAddress);

                        commandData.remove(0);
                    }
                }

                for (int i = 0; i < 10 && sendLoop; i++) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sends whatever the handoff fields hold when it runs, then clears them.
     */
    class NpaSendForceTask implements Runnable {
        @Override
        public void run() {
            LogPrintF.d(TAG, "NPA forceSend");
            if (sendForceData != null) {
                sendUDP(sendForceData, sendForceType, sendForceIp);
                LogPrintF.d(TAG, "NPA forceSend End");
            }

            sendForceData = null;
            sendForceType = 0;
            sendForceIp = null;
        }
    }

    /**
     * Receives into the shared buffer, records the sender, sends the ACK and analyzes the payload,
     * in that order, on one thread.
     */
    class NpaReceiveTask implements Runnable {

        @Override
        public void run() {
            receiveLoop = true;
            while (receiveLoop) {
                // Without zeroing, bytes from a longer earlier datagram would stay past the end of
                // a shorter one, since NpaData.inData reads the whole buffer.
                for (int i = 0; i < buffMaxSize; i++) {
                    recData[i] = 0;
                }
                DatagramPacket packet = new DatagramPacket(recData, recData.length);

                if (socket == null) {
                    return;
                }
                if (!receiveLoop)
                    break;

                try {
                    // Blocks until a datagram arrives; any IOException, including the one raised
                    // when the socket is closed, is logged and the loop re-checks receiveLoop.
                    socket.receive(packet);
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }

                if (!receiveLoop)
                    break;

                readAddress = packet.getSocketAddress();
                String iPAddress = readAddress.toString();
                readIpAddress = iPAddress.substring(1, iPAddress.lastIndexOf(":"));
                LogPrintF.d("DirectTimer", "socketIPAddress : " + readIpAddress);

                if (recData != null) {
                    if (packet.getLength() != 0) {

                        npaData = new NpaData();
                        npaData.inData(recData);
                        // The ACK carries the received ack number and is sent before the payload
                        // is analyzed; it is built under the builder lock because other threads
                        // may be building a packet at the same time.
                        if (npaData.ack_number != 0) {
                            byte[] ackData;
                            synchronized (sendCom) {
                                sendCom.setSendData(NpaSendCommand.SENDTYPE_ACK, npaData.ack_number);
                                ackData = sendCom.getSendData();
                            }
                            if (readIpAddress != null) {
                                sendUDP(ackData, 0, readIpAddress);
                            }

                        }
                        // The short sequence number is sign-extended to int here, which is
                        // harmless because receiveDataAnalyze only compares it with 0.
                        receiveDataAnalyze(npaData.npaData, npaData.seq_number, readIpAddress);
                    }
                    sendEnable = true;
                }
            }
        }

    }

    /**
     * Payload layout: bytes 1-2 give a big-endian length, byte 4 the command and byte 5 a second
     * command byte; a sequence of 0 starts a reply and a nonzero sequence continues one started
     * earlier. Returns false for rejected input and true otherwise, including for commands it
     * ignores.
     */
    public boolean receiveDataAnalyze(byte[] data, int seq_num, String readIpAddress) {
        if (data == null) {
            LogPrintF.d(TAG, "receiveDataAnalyze : Data NULL");
            return false;
        } else if (data.length < 6) {
            LogPrintF.d(TAG, "receiveDataAnalyze : Data short < 6 (" + data.length + ")");
            return false;
        }

        // Example: data[1] = 0x00 and data[2] = 0x40 give 64, so the packet's bytes run up to
        // index 66 (pack_length + 3 exclusive); the rest of the 116-byte payload is zero padding.
        int pack_length = data[1] & 0xFF;
        pack_length <<= 8;
        pack_length += data[2] & 0x00FF;

        byte command = data[4];
        byte command2 = data[5];

        LogPrintF.d(TAG, "Receive Data : 0x" + Integer.toHexString(command & 0x00FF));

        switch (command) {
            case (byte) 0xE0:
                LogPrintF.d(TAG, "receive 0xE0 command : seq " + seq_num);
                if (seq_num == 0) {

                    switch (command2) {
                        case 0x21:
                            if (data.length < 10) {
                                return false;
                            }
                            LogPrintF.d(TAG, "command2 : 0x21");
                            devCharContainer = new ContainerData();
                            // In the first packet the container bytes start at index 10 and its
                            // declared total length sits at bytes 8-9; the data.length check keeps
                            // the copy inside the array.
                            int devCharDataCount = 10;
                            for (int i = devCharDataCount; i < pack_length + 3; i++) {
                                if (data.length > i)
                                    devCharContainer.data.add(data[i]);
                            }
                            devCharContainer.length = ((data[8] & 0xFF) << 8);
                            devCharContainer.length += (data[9] & 0xFF);
                            containerNum = 1;
                            break;
                        case 0x73:
                            LogPrintF.d(TAG, "command2 : 0x73");
                            if (data.length < 7) {
                                return false;
                            }
                            switch (data[6]) {
                                default:
                                    break;
                            }
                            break;

                        case 0x63:
                            LogPrintF.d(TAG, "command2 : 0x63");
                            if (data.length < 7) {
                                return false;
                            }
                            int command3 = data[6] & 0xFF;
                            LogPrintF.d("DirectTimer", "command3 : " + command3);
                            LogPrintF.d("DirectTimer", "RecvData : " + bytetoString(data));
                            switch (command3) {
                                case 2:
                                    {
                                        WifiNetwork wifiNet = WifiNetwork.getInstance();
                                        LogPrintF.d(TAG, "Clear Timeout");
                                        // Runs the timeout read only while WifiNetwork reports
                                        // connection mode 2.
                                        if (wifiNet.checkConnectionMode() == 2) {
                                            LogPrintF.d(TAG, "Clear Timeout & setting message");

                                            // read the disconnect timeout out of the variable data
                                            int recievedTotelSize = 0;
                                            // The size at bytes 8-9 is read only when at least 21
                                            // bytes are present; otherwise it stays 0 and the
                                            // timeout read is skipped.
                                            if (data.length >= 21) {
                                                recievedTotelSize = (data[8] & 0xFF) << 8;
                                                recievedTotelSize += (data[9] & 0xFF);
                                            }
                                            if (recievedTotelSize >= 8) {

                                                // Requires the two bytes at 16-17 to equal 0x00FF
                                                // and byte 18 to be 3; bytes 19-20 then give how
                                                // many value bytes follow from index 21. Example: 00
                                                // 02 then 00 1E gives timeout 30, and setTimerCount
                                                // receives 30 * 60 = 1800.
                                                int NDCType = (data[16] & 0xFF) << 8;
                                                NDCType += (data[17] & 0xFF);
                                                if (NDCType == 0xFF) {
                                                    int dataType = data[18] & 0xFF;
                                                    if (dataType == 3) {
                                                        int disconnectLength = data[19] & 0xFF;
                                                        disconnectLength <<= 8;
                                                        disconnectLength += data[20] & 0xFF;
                                                        if (data.length >= 21 + disconnectLength) {
                                                            int timeout = 0;
                                                            for (int i = 0; i < disconnectLength; i++) {
                                                                timeout <<= 8;
                                                                timeout += data[21 + i] & 0xFF;
                                                            }
                                                            LogPrintF.d("DirectTimer", "length : " + disconnectLength);
                                                            LogPrintF.d("DirectTimer", "timeout : " + timeout);

                                                            LogPrintF.d(TAG, "read Timeout : : : : " + timeout);

                                                            DirectConnectionTimer time = DirectConnectionTimer.getInstance();
                                                            time.setTimerCount(timeout * 60);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        break;
                                    }
                            }
                            break;
                    }
                } else {
                    // A continuation is ignored unless a 0x21 reply has started; the second
                    // command byte is not checked here, and its data starts at index 5 instead of
                    // 10.
                    if (devCharContainer == null) return true;
                    int devCharDataCount = 5;
                    if (pack_length > 5)
                        for (int i = devCharDataCount; i < pack_length + 3; i++) {
                            if (data.length > i)
                                devCharContainer.data.add(data[i]);
                        }

                    // Once the collected bytes reach the declared length, the whole container is
                    // parsed and read by path; fewer bytes means waiting for further packets.
                    if (devCharContainer.data.size() >= devCharContainer.length) {
                        rdcContainerData = new RDCContainer();
                        rdcContainerData.startParse(byteArraytobyte(devCharContainer.data));
                        // The string found at this path is split on ';' and the text after "MDL:"
                        // in the last part that contains it becomes the model name, e.g.
                        // "K:V;MDL:ABC" gives "ABC"; with no such part the name stays "". If that
                        // element is not a string, strings is null and split throws
                        // NullPointerException.
                        int[] id_list = {1, 2, 12, 1, 1, 4};
                        ArrayList<ElementData> data_array = rdcContainerData.readElementData(id_list,
                                rdcContainerData);
                        if (data_array == null) return true;

                        String[] strings = data_array.get(0).strings.split(";");
                        String modelName = "";
                        for (String chk : strings) {
                            if (chk.indexOf("MDL:") >= 0) {
                                modelName = chk.substring(chk.indexOf("MDL:") + 4);
                            }
                        }
                        String[] sModelNameStr = {modelName, readIpAddress};
                        // isEmpty is checked outside the lock; every callback then runs on the
                        // receive thread with the list locked.
                        if (!recCallback.isEmpty()) synchronized (recCallback) {
                            for (int i = 0; i < recCallback.size(); i++) {
                                recCallback.get(i).onCallback(CALLBACKTYPE_PRINTERNAME, sModelNameStr, null, null);
                            }
                        }
                        // Each slot starts at 100 with its flag false; a flag turns true only when
                        // that slot is filled from the data.
                        int[] InkLevelInk = {100, 100};
                        boolean[] InkLevelFlag = {false, false};
                        int inkType = 0;
                        // inkType comes from this path when present and stays 0 otherwise; only 1,
                        // 80 and 81 fill any slot, so other values leave both defaults.
                        int[] id_list2 = {1, 2, 8, 1, 1, 1};
                        data_array = rdcContainerData.readElementData(id_list2, rdcContainerData);
                        if (data_array != null) {
                            inkType = data_array.get(0).num;
                        }

                        // The first value goes to slot 0 for types 1 and 81 and to slot 1 for type
                        // 80.
                        int[] id_list3 = {1, 2, 8, 1, 1, 16};
                        data_array = rdcContainerData.readElementData(id_list3, rdcContainerData);
                        if (data_array != null) {
                            if (inkType == 1) {
                                InkLevelFlag[0] = true;
                                InkLevelInk[0] = data_array.get(0).num;
                            } else if (inkType == 80) {
                                InkLevelFlag[1] = true;
                                InkLevelInk[1] = data_array.get(0).num;
                            } else if (inkType == 81) {
                                InkLevelFlag[0] = true;
                                InkLevelInk[0] = data_array.get(0).num;
                            }
                        }

                        // second ink level for types 80 and 81
                        if (inkType == 80 || inkType == 81) {
                            // This path differs from the previous one only in its fourth id (2
                            // instead of 1), and its value fills the other slot. Example: type 80
                            // with 40 at the first path and 70 here gives levels {70, 40}, both
                            // flags true.
                            int[] id_list4 = {1, 2, 8, 2, 1, 16};
                            data_array = rdcContainerData.readElementData(id_list4, rdcContainerData);
                            if (data_array != null) {
                                if (inkType == 80) {
                                    InkLevelFlag[0] = true;
                                    InkLevelInk[0] = data_array.get(0).num;
                                } else {
                                    InkLevelFlag[1] = true;
                                    InkLevelInk[1] = data_array.get(0).num;
                                }
                            }
                        }
                        LogPrintF.d(TAG, "get InkLevel : BL(" + InkLevelInk[0] + "), CL(" +
                                InkLevelInk[1] + "-" + (InkLevelFlag[1] ? "Y" : "N") + ")");
                        if (!recCallback.isEmpty()) synchronized (recCallback) {
                            for (int i = 0; i < recCallback.size(); i++) {
                                recCallback.get(i).onCallback(CALLBACKTYPE_INK_LEVEL, null, InkLevelInk, InkLevelFlag);
                            }
                        }
                    }
                }
                break;
            case (byte) 0xF0:
                LogPrintF.d(TAG, "receive 0xF0 command");
                if (seq_num == 0) {

                    switch (command2) {
                        case 0x73:
                            LogPrintF.d(TAG, "receive (0xF0 0x73)");
                            LogPrintF.d(TAG, "seq_num : " + seq_num);
                            LogPrintF.d(TAG, "packetLength : " + (pack_length));
                            readContainer = new ArrayList<ContainerData>();

                            extAlertContainer = new ContainerData();
                            if (data.length < 8) {
                                return false;
                            }
                            // the container length follows the alert bytes counted by data[7]
                            int dataStartPoint = data[7] + 8 + 1 + data[7];
                            if (dataStartPoint < 0 || data.length < dataStartPoint + 2) {
                                return false;
                            }
                            extAlertContainer.length = ((data[dataStartPoint] & 0xFF) << 8);
                            extAlertContainer.length += (data[dataStartPoint + 1] & 0xFF);
                            LogPrintF.d(TAG, "container Length : " + extAlertContainer.length + " ("+
                                    Integer.toHexString(data[dataStartPoint]&0xFF) +
                                    ", " + Integer.toHexString(data[dataStartPoint + 1]&0xFF));

                            dataStartPoint += 2;
                            // Copying stops at whichever comes first, the packet end given by
                            // pack_length or the array end.
                            for (int i = dataStartPoint; i < pack_length + 3 && i < data.length; i++) {
                                extAlertContainer.data.add(data[i]);
                            }

                            // The whole container fitted in this packet, so it is parsed now;
                            // otherwise a continuation packet completes it.
                            if (extAlertContainer.length <= extAlertContainer.data.size()) {
                                LogPrintF.d(TAG, "ContainerData ReadEnd");
                                rdcContainerData = new RDCContainer();
                                if (rdcContainerData.startParse(byteArraytobyte(extAlertContainer.data)) == -1) {
                                    LogPrintF.d("BootFragment", "Container Data Error!");
                                    return false;
                                }
                                String[] errorString = new String[1];
                                int[] errorInt = {0, 0, 0};
                                // Four path lookups fill one string and three numbers, logged as
                                // alert string, locationID, fixID and alertCode. Any lookup that
                                // finds nothing returns false before a callback runs.
                                int[] id_list = {1, 2, 1, 1, 2, 3};
                                ArrayList<ElementData> data_array = rdcContainerData.readElementData(
                                        id_list, rdcContainerData);
                                if (data_array == null) {
                                    LogPrintF.d(TAG, "readContainer False");
                                    return false;
                                }
                                if (!data_array.isEmpty()) {
                                    errorString[0] = data_array.get(0).strings;
                                }
                                id_list = new int[]{1, 2, 1, 1, 1};
                                data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                                if (data_array == null) {
                                    LogPrintF.d(TAG, "readContainer False");
                                    return false;
                                }
                                if (!data_array.isEmpty()) {
                                    errorInt[0] = data_array.get(0).num;
                                }
                                id_list = new int[]{1, 2, 1, 1, 2, 1};
                                data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                                if (data_array == null) {
                                    LogPrintF.d(TAG, "readContainer False");
                                    return false;
                                }
                                if (!data_array.isEmpty()) {
                                    errorInt[1] = data_array.get(0).num;
                                }
                                id_list = new int[]{1, 2, 1, 1, 3};
                                data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                                if (data_array == null) {
                                    LogPrintF.d(TAG, "readContainer False");
                                    return false;
                                }
                                if (!data_array.isEmpty()) {
                                    errorInt[2] = data_array.get(0).num;
                                }

                                if (!recCallback.isEmpty()) synchronized (recCallback) {
                                    LogPrintF.d(TAG, "Alert : locationID=" + errorInt[0] +
                                            ", fixID=" + errorInt[1] + ", " +
                                            "alertCode=" +
                                            errorInt[2]);
                                    LogPrintF.d(TAG, "Alert : AlertString : " + errorString[0]);
                                    for (int i = 0; i < recCallback.size(); i++) {
                                        recCallback.get(i).onCallback(CALLBACKTYPE_ERROR, errorString,
                                                errorInt, null);
                                    }
                                }
                            }
                            break;
                    }
                } else {
                    // A continuation is ignored unless an alert reply has started; its bytes start
                    // at index 5.
                    if (extAlertContainer == null)
                        return true;
                    int dataStartPoint = 5;
                    for (int i = dataStartPoint; i < pack_length + 3 && i < data.length; i++) {
                        extAlertContainer.data.add(data[i]);
                    }

                    LogPrintF.d(TAG, "container length : " + extAlertContainer.length + ", " +
                            "dataSize : " +
                            extAlertContainer.data.size());

                    if (extAlertContainer.length <= extAlertContainer.data.size()) {
                        LogPrintF.d(TAG, "ContainerData ReadEnd");
                        rdcContainerData = new RDCContainer();
                        if (rdcContainerData.startParse(byteArraytobyte(extAlertContainer.data)) == -1) {
                            LogPrintF.d(TAG, "Container Data Error!");
                            return false;
                        }

                        String[] errorString = new String[1];
                        int[] errorInt = {0, 0, 0};
                        // The one-id path returns the root's element list, so the four lookups run
                        // only when the root has more than one child. Otherwise the callback still
                        // fires, with a null string and three zeros.
                        int[] id_list = {1};
                        ArrayList<ElementData> data_array = rdcContainerData.readElementData
                                (id_list, rdcContainerData);
                        if (data_array != null && data_array.size() > 1) {
                            id_list = new int[]{1, 2, 1, 1, 2, 3};
                            data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                            if (data_array == null) {
                                LogPrintF.d(TAG, "readContainer False");
                                return false;
                            }
                            if (!data_array.isEmpty()) {
                                errorString[0] = data_array.get(0).strings;
                            }
                            id_list = new int[]{1, 2, 1, 1, 1};
                            data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                            if (data_array == null) {
                                LogPrintF.d(TAG, "readContainer False");
                                return false;
                            }
                            if (!data_array.isEmpty()) {
                                errorInt[0] = data_array.get(0).num;
                            }
                            id_list = new int[]{1, 2, 1, 1, 2, 1};
                            data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                            if (data_array == null) {
                                LogPrintF.d(TAG, "readContainer False");
                                return false;
                            }
                            if (!data_array.isEmpty()) {
                                errorInt[1] = data_array.get(0).num;
                            }
                            id_list = new int[]{1, 2, 1, 1, 3};
                            data_array = rdcContainerData.readElementData(id_list, rdcContainerData);
                            if (data_array == null) {
                                LogPrintF.d(TAG, "readContainer False");
                                return false;
                            }
                            if (!data_array.isEmpty()) {
                                errorInt[2] = data_array.get(0).num;
                            }
                        }

                        if (!recCallback.isEmpty()) synchronized (recCallback) {
                            LogPrintF.d(TAG, "Alert : locationID=" + errorInt[0] + ", fixID=" +
                                    errorInt[1] + ", alertCode=" +
                                    errorInt[2]);
                            LogPrintF.d(TAG, "Alert : AlertString : " + errorString[0]);
                            for (int i = 0; i < recCallback.size(); i++) {
                                recCallback.get(i).onCallback(CALLBACKTYPE_ERROR, errorString, errorInt, null);
                            }
                        }
                    }
                }
                break;
            // Version-string reply: in a sequence-0 packet byte 5 is a control byte and data
            // starts at index 6; in a continuation data starts at index 5.
            case 0x01:
                int startPoint = 5;
                if (seq_num == 0) {
                    // A second command byte of 0 starts a new reply and resets readSeq. A nonzero
                    // one steps readSeq and records that byte as the expected length of field 1
                    // (name), 2 (revision) or 3 (serial); the cast sign-extends, so 0x80 gives
                    // -128, and steps past 3 record nothing.
                    if (command2 == 0) {
                        readSeq = 0;
                        versionStrContainer = new VersionStrData();
                        startPoint += 1;
                    } else {
                        if (versionStrContainer == null) {
                            readSeq = 0;
                            versionStrContainer = new VersionStrData();
                        }
                        readSeq += 1;
                        startPoint += 1;
                        switch (readSeq) {
                            case 1:
                                versionStrContainer.nameLength = (int) command2;
                                break;
                            case 2:
                                versionStrContainer.revisionLength = (int) command2;
                                break;
                            case 3:
                                versionStrContainer.serialLength = (int) command2;
                                break;
                        }
                    }
                }
                LogPrintF.d("BootFragmant", "data : " + data.length);
                LogPrintF.d("BootFragment", "packet : " + pack_length + ",startPos : " +
                        ""	+
                        startPoint);
                // The packet must fit in the payload array, i.e. pack_length + 3 bytes or fewer.
                if (data.length < pack_length + 3) {
                    return false;
                }
                boolean isRead = false;
                switch (readSeq) {
                    case 0:	// < version string (command only)
                        // Copies indices startPoint through pack_length + 2, i.e. pack_length -
                        // startPoint + 3 bytes: pack_length 10 and startPoint 6 give 7 bytes,
                        // indices 6 to 12. With no reply started, versionStrContainer is null and
                        // this throws NullPointerException.
                        for (int i = 0; i < (pack_length - startPoint + 3); i++) {
                            versionStrContainer.data.add(data[startPoint + i]);
                        }
                        break;
                    case 1: // < model name
                        for (int i = 0; i < (pack_length - startPoint + 3); i++) {
                            versionStrContainer.nameData.add(data[startPoint + i]);
                        }
                        if (versionStrContainer.nameLength <= versionStrContainer.nameData.size())
                            isRead = true;
                        break;
                    case 2:	// < revision number
                        for (int i = 0; i < (pack_length - startPoint + 3); i++) {
                            versionStrContainer.revisionData.add(data[startPoint + i]);
                        }
                        if (versionStrContainer.revisionLength <= versionStrContainer
                                .revisionData.size())
                            isRead = true;
                        break;
                    case 3: // < serial number
                        for (int i = 0; i < (pack_length - startPoint + 3); i++) {
                            versionStrContainer.serialData.add(data[startPoint + i]);
                        }
                        if (versionStrContainer.serialLength <= versionStrContainer.serialData.size())
                            isRead = true;
                        break;
                }
                // A field is turned into text with the default charset once its bytes reach the
                // recorded length; the callback fires only when the serial field finishes, passing
                // {revision, product}, either of which is null if that field never completed.
                if (isRead) {
                    switch (readSeq) {
                        case 1:
                            byte[] str = new byte[versionStrContainer.nameData.size()];
                            str = byteArraytobyte(versionStrContainer.nameData);
                            versionStrContainer.productName = new String(str);
                            break;
                        case 2:
                            str = new byte[versionStrContainer.revisionData.size()];
                            str = byteArraytobyte(versionStrContainer.revisionData);
                            versionStrContainer.revisionNum = new String(str);
                            break;
                        case 3:
                            str = new byte[versionStrContainer.serialData.size()];
                            str = byteArraytobyte(versionStrContainer.serialData);
                            versionStrContainer.serialNum = new String(str);

                            if (!recCallback.isEmpty()) synchronized (recCallback) {
                                String[] verStrs = {versionStrContainer.revisionNum,
                                        versionStrContainer.productName};
                                for (int i = 0; i < recCallback.size(); i++) {
                                    recCallback.get(i).onCallback(CALLBACKTYPE_VERSIONSTR, verStrs, null, null);
                                }
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Parses a root item that has no marker or text header, using fixed widths of 1 byte for id
     * and type and 2 bytes for the three count and length fields.
     */
    public void rdcContenerParser(byte[] data) {
        rdcContainerData = new RDCContainer(1, 1, 2, 2, 2);
        rdcContainerData.setData(data);
    }

    /**
     * Unboxes each element into a new array of the same size; a null element throws
     * NullPointerException.
     */
    public byte[] byteArraytobyte(ArrayList<Byte> data) {
        byte[] ret = new byte[data.size()];
        for (int i = 0; i < data.size(); i++) {
            ret[i] = data.get(i);
        }
        return ret;
    }

    /**
     * Formats bytes for the logs as two-digit uppercase hex joined by ", ", e.g. {0x0A, (byte)
     * 0xFF} gives "0x0A, 0xFF"; an empty array gives "".
     */
    public String bytetoString(byte[] data) {
        StringBuilder ret = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String b = Integer.toHexString(data[i] & 0xFF).toUpperCase();
            if ((data[i] & 0xFF) < 0x10) {
                ret.append("0x0" + b);
            } else {
                ret.append("0x" + b);
            }
            if ((i + 1) != data.length) {
                ret.append(", ");
            }
        }
        return new String(ret);
    }
}
