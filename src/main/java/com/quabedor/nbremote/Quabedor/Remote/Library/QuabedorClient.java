/*
 * Drives a line-based TCP session with a Quabedor server. Connect opens the socket, reads the
 * greeting and, when asked, answers with a salted auth string. After that, each public command
 * method builds one request line and reads the reply through the shared streamReader and
 * streamWriter. Replies come in three shapes, each with its own helper: a single status line
 * (SendCommand), a status line followed by items up to a lone dot (SendListCommand), and a status
 * line whose message starts with a number (SendLongCommand). File download and NZB upload step
 * outside the line protocol and move raw bytes on the socket between status lines. Calls must not
 * overlap, since every request assumes the next line read is its own reply; listeners on the
 * public Event fields see each sent line, reply and list item.
 */
package com.quabedor.nbremote.Quabedor.Remote.Library;

import android.app.NotificationManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quabedor.nbremote.Quabedor.Remote.Library.Events.Event;
import com.quabedor.nbremote.SettingData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class QuabedorClient {
    
    /**
     * Optional listeners; a null field means nothing is dispatched for that step.
     */
    public Event ClientConnected;
    public Event ClientReceivedResponse;
    public Event ClientReceivedListItem;
    public Event ClientSentCommand;
    public Event ClientDisconnected;
    
	/**
	 * Kept from the constructor and read at each Connect, so one instance can reconnect after
	 * Disconnect.
	 */
	protected String serverAddress;
    protected int port;
    protected String password;
	/**
	 * Never null: the constructor and DisposeConnection both leave a fresh unconnected Socket
	 * here, so connected() reports false instead of failing.
	 */
	protected Socket client;
    /**
     * Set in Connect only when the greeting asks for authentication and splits into exactly two
     * parts; stays null otherwise.
     */
    protected String quabedorVersion;
    
	/**
	 * Created in Connect over the socket streams and set to null in DisposeConnection; every line
	 * read and write goes through them.
	 */
	protected BufferedReader streamReader;
	protected BufferedWriter streamWriter;
    
	/**
	 * After DisposeConnection this asks the new unconnected Socket, so it returns false until the
	 * next Connect.
	 */
	public boolean connected() {
		return client.isConnected();
	}
    
    public String QuabedorVersion() {
        return quabedorVersion;
    }
    
	public QuabedorClient(String serverAddress, int port, String password) {
		this.serverAddress = serverAddress;
        this.port = port;
        this.password = password;
		// An unconnected placeholder so connected() works before Connect is called.
		client = new Socket();
	}
    
    /**
     * Returns true or throws. An IOException comes from opening the socket. A
     * CommunicationException comes when the server's final answer to the greeting or to the Auth
     * command is anything but OK, and the connection is disposed before that exception is thrown.
     */
    public boolean Connect() throws CommunicationException, IOException {
        // A new socket is made on each call, replacing the placeholder or a disposed one.
        client = new Socket(this.serverAddress, this.port);
        Log.d("Client", "Successfully connected to socket");
        // Fires as soon as the socket is open, before the streams exist and before the greeting is
        // read.
        if (ClientConnected != null) {
            ClientConnected.dispatch(this, new ClientConnectedEventArgs());
        }
        streamReader = new BufferedReader(new InputStreamReader(
            client.getInputStream()));
        streamWriter = new BufferedWriter(new OutputStreamWriter(
            client.getOutputStream()));
        // The server speaks first; this greeting decides whether authentication is needed.
        Response response = new Response(ReadLine());
        if (ClientReceivedResponse != null){
            ClientReceivedResponse.dispatch(this, new ClientReceivedResponseEventArgs(response));
        }
        if (response.StatusCode() == StatusCode.AuthNeedAuth) {
            String passwordSalt = "";
            // The greeting holds the version before the dash and the password salt after it.
            String[] strings = response.Message().split("-");
            // A message with more than one dash splits into more than two parts and leaves both
            // version and salt unset.
            if (strings.length == 2) {
                quabedorVersion = strings[0].trim();
                // Skips the first character after the dash and keeps the next 16. With a shorter
                // tail the salt stays empty, and the auth string is built from an empty salt.
                if (strings[1].length() >= 17) {
                    passwordSalt = strings[1].substring(1, 17);
                }
            }
            // The reply to Auth replaces the greeting, so the OK check below judges the login;
            // without an auth request the greeting itself must be OK.
            response = SendCommand(Command.Auth, AuthenticationHelper.GetAuthString(this.password, passwordSalt));
        }
        if (response.StatusCode() != StatusCode.OK) {
            Log.d("Client", "Auth failure");
            // The socket is closed before throwing, so a failed login leaves no open session
            // behind.
            DisposeConnection();
            throw new CommunicationException("Authentication Failure", Command.Auth, response);
        }
        Log.d("Client", "Auth success");
        return true;
    }
    
    /** sends the quit command and disposes the connection */
    public void Disconnect() throws IOException, CommunicationException {
        // SendCommand waits for the server's reply to Quit before the socket is closed.
        SendCommand(Command.Quit);
        DisposeConnection();
    }
    
    /**
     * Closes the socket, swaps in an unconnected one and drops the streams. ClientDisconnected
     * fires last, when the client already reports not connected.
     */
    private void DisposeConnection() throws IOException {
        client.close();
        client = new Socket();
        streamReader = null;
        streamWriter = null;
        if (ClientDisconnected != null) {
            ClientDisconnected.dispatch(this, new ClientDisconnectedEventArgs());
        }
    }
    
    /** commands */
    
    public QuabedorStatus GetStatus() throws CommunicationException {
        // Each list item is one "key\tvalue" line, handed to QuabedorStatus.Add.
        ListResponse response = SendListCommand(Command.Status);
        QuabedorStatus result = new QuabedorStatus();
        for (String data : response.ListItems()) {
            result.Add(data);
        }
        return result;
    }
    
    public boolean GetBandwidthLimiterState() throws CommunicationException {
        // Bwl with no argument asks for the current state. Only StatusBwLimiterOn yields true, so
        // StatusBwLimiterOff or any error code reads as off.
        Response response = SendCommand(Command.Bwl);
        return (response.StatusCode() == StatusCode.StatusBwLimiterOn);
    }
    
    public boolean SetBandwidthLimiterState(boolean state) throws CommunicationException {
        // The reply reports the state after the change, and that is what is returned.
        Response response = SendCommand(Command.Bwl, (state ? "ON" : "OFF"));
        return (response.StatusCode() == StatusCode.StatusBwLimiterOn);
    }
    
    public boolean GetPausedState() throws CommunicationException {
        // Same pattern as the limiter: only StatusPauseOn counts as paused.
        Response response = SendCommand(Command.Pause);
        return (response.StatusCode() == StatusCode.StatusPauseOn);
    }
    
    public boolean SetPausedState(boolean state) throws CommunicationException {
        Response response = SendCommand(Command.Pause, (state ? "ON" : "OFF"));
        return (response.StatusCode() == StatusCode.StatusPauseOn);
    }
    
    public Iterable<String> ListGroups() throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListGroups);
        return response.ListItems();
    }
    
    public Iterable<String> ListGogs() throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListGogs);
        return response.ListItems();
    }
    
    public Iterable<String> ListChildren(String gogName) throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListChildren, gogName);
        return response.ListItems();
    }
    
    public Iterable<String> ListChildrenDetails(String gogName) throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListChildrenDetails, gogName);
        return response.ListItems();
    }
    
    /**
     * Makes one ListGogs round trip and then one ListChildren round trip per gog, so N gogs cost
     * N+1 requests. A gog with no children adds no entry to the tree.
     */
    public GogTree ListGogsWithChildren() throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListGogs);
        Iterable<String> gogNames = response.ListItems();
        GogTree result = new GogTree();
        for (String gogName : gogNames) {
            ListResponse subResponse = SendListCommand(Command.ListChildren, gogName);
            Iterable<String> groupNames = subResponse.ListItems();
            for (String groupName : groupNames) {
                result.Add(gogName, groupName);
            }
        }
        return result;
    }
    
    public Iterable<String> ListServers() throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListServers);
        return response.ListItems();
    }
    
    public Iterable<String> ListFilters() throws CommunicationException {
        ListResponse response = SendListCommand(Command.ListFilters);
        return response.ListItems();
    }
    
    public void SetFilterMinSize(long minSize) throws CommunicationException {
        SendCommand(Command.FilterSetMinSize, String.valueOf(minSize));
    }
    
    public void SetFilterMaxSize(long maxSize) throws CommunicationException {
        SendCommand(Command.FilterSetMaxSize, String.valueOf(maxSize));
    }
    
    public void AddGroupFilter(String groupName) throws CommunicationException {
        SendCommand(Command.FilterAddGroupFilter, groupName);
    }
    
    public void SetFilterAge(long hours) throws CommunicationException {
        SendCommand(Command.FilterSetAge, String.valueOf(hours));
    }
    
    public void SetTextFilter(String text) throws CommunicationException {
        SendCommand(Command.FilterSetTextFilter, text);
    }
    
    public void HideOld(boolean hide) throws CommunicationException {
        // Flags go over the wire as 1 or 0, unlike the ON/OFF words used for pause and the
        // limiter.
        SendCommand(Command.FilterHideOld, (hide ? "1" : "0"));
    }
    
    public void EnableFilters(boolean enable) throws CommunicationException {
        SendCommand(Command.FilterEnableFilters, (enable ? "1" : "0"));
    }
    
    public void ClearFilters() throws CommunicationException {
        SendCommand(Command.FilterClear);
    }
    
    public void MarkOld(int id) throws CommunicationException {
        SendCommand(Command.FilterMarkOld, String.valueOf(id));
    }
    
    public void MarkAllOld() throws CommunicationException {
        SendCommand(Command.FilterMarkAllOld);
    }
    
    public void SetFilterProfile(String profileName) throws CommunicationException {
        SendCommand(Command.FilterSetProfile, profileName);
    }
    
    public void SearchLocal(int minAge, int maxAge, String searchString) throws CommunicationException {
        // Ages and text are sent as separate space-joined arguments with the text unquoted; an
        // empty searchString is dropped entirely by SendCommand.
        SendCommand(Command.SearchLocal, String.valueOf(minAge), String.valueOf(maxAge), searchString);
    }
    
    public void SearchInternet(int minAge, int maxAge, String searchString) throws CommunicationException {
        // Unlike SearchLocal, the text is wrapped in double quotes, so it reaches the server as
        // one quoted argument even with spaces. An empty string still sends a pair of quotes.
        SendCommand(Command.SearchInternet, String.valueOf(minAge), String.valueOf(maxAge), "\"" + searchString + "\"");
    }
    
    public long LoadGroup(int minAge, int maxAge) throws CommunicationException {
        // Returns the count the server reports, or 0 for any non-OK reply.
        return SendLongCommand(Command.GroupLoad, String.valueOf(minAge), String.valueOf(maxAge));
    }
    
    public void ClearGroup() throws CommunicationException {
        SendCommand(Command.GroupClear);
    }
    
    public void DeleteFromGroup(int id) throws CommunicationException {
        SendCommand(Command.GroupDelete, String.valueOf(id));
    }
    
    public long GetLoadedCount() throws CommunicationException {
        return SendLongCommand(Command.LoadedCount);
    }
    
    /**
     * The two indices bound the slice requested from the server; each returned line is parsed into
     * one GroupFileSet, in server order.
     */
    public Iterable<GroupFileSet> ListLoaded(int startIndex, int endIndex) throws CommunicationException {
        ListResponse response = SendListCommand(Command.LoadedList, String.valueOf(startIndex), String.valueOf(endIndex));
        List<GroupFileSet> result = new ArrayList<GroupFileSet>();
        for (String set : response.ListItems()) {
            result.add(new GroupFileSet(set));
        }
        return result;
    }
    
    public void SortLoaded(int column, boolean ascending) throws CommunicationException {
        // column is sent as a number and the direction as 1 for ascending, 0 for descending.
        SendCommand(Command.LoadedSort, String.valueOf(column), (ascending ? "1" : "0"));
    }
    
    public void ClearLoaded() throws CommunicationException {
        SendCommand(Command.LoadedClear);
    }
    
    public Iterable<GroupFileSet> FindLoaded(String text) throws CommunicationException {
        ListResponse response = SendListCommand(Command.LoadedFind, text);
        List<GroupFileSet> result = new ArrayList<GroupFileSet>();
        for (String set : response.ListItems()) {
            result.add(new GroupFileSet(set));
        }
        return result;
    }
    
    public void DownloadFromLoaded(int id) throws CommunicationException {
        SendCommand(Command.LoadedDownload, String.valueOf(id));
    }
    
    public void GetNzbFromLoaded(int minIndex, int maxIndex) throws CommunicationException {
        SendCommand(Command.LoadedGetNzb, String.valueOf(minIndex), String.valueOf(maxIndex));
    }
    
    public long GetDownloadsCount() throws CommunicationException {
        return SendLongCommand(Command.DownloadsCount);
    }
    
    public void LockDownloads() throws CommunicationException {
        SendCommand(Command.DownloadsLock);
    }
    
    public void UnlockDownloads() throws CommunicationException {
        SendCommand(Command.DownloadsUnlock);
    }
    
    public Iterable<DownloadFileSet> GetDownloadsList(int startIndex, int endIndex) throws CommunicationException {
        ListResponse response = SendListCommand(Command.DownloadsList, String.valueOf(startIndex), String.valueOf(endIndex));
        List<DownloadFileSet> result = new ArrayList<DownloadFileSet>();
        for (String set : response.ListItems()) {
            result.add(new DownloadFileSet(set));
        }
        return result;
    }
    
    public void SortDownloadsList(int column, boolean ascending) throws CommunicationException {
        SendCommand(Command.DownloadsSort, String.valueOf(column), (ascending ? "1" : "0"));
    }
    
    public void ClearDownloadList() throws CommunicationException {
        SendCommand(Command.DownloadsClear);
    }
    
    /**
     * Unlike FindLoaded, only one status line is read and nothing is returned.
     */
    public void FindInDownloadList(String text) throws CommunicationException {
        SendCommand(Command.DownloadsFind, text);
    }
    
    public void AssembleDownload(int id) throws CommunicationException {
        SendCommand(Command.DownloadsAssemble, String.valueOf(id));
    }
    
    public void DeleteDownload(int id) throws CommunicationException {
        SendCommand(Command.DownloadsDelete, String.valueOf(id));
    }
    
    public void PauseDownload(int id) throws CommunicationException {
        SendCommand(Command.DownloadsPause, String.valueOf(id));
    }
    
    public void ResumeDownload(int id) throws CommunicationException {
        SendCommand(Command.DownloadsResume, String.valueOf(id));
    }
    
    public void DownloadMoveUp(int id) throws CommunicationException {
        SendCommand(Command.DownloadsMoveUp, String.valueOf(id));
    }
    
    public void DownloadMoveDown(int id) throws CommunicationException {
        SendCommand(Command.DownloadsMoveDown, String.valueOf(id));
    }
    
    public void DownloadMoveTop(int id) throws CommunicationException {
        SendCommand(Command.DownloadsMoveTop, String.valueOf(id));
    }
    
    public void DownloadMoveBottom(int id) throws CommunicationException {
        SendCommand(Command.DownloadsMoveBottom, String.valueOf(id));
    }
    
    public long GetFilesCount() throws CommunicationException {
        return SendLongCommand(Command.FilesCount);
    }
    
    public Iterable<FilesFileSet> GetFilesList(int startIndex, int endIndex) throws CommunicationException {
        ListResponse response = SendListCommand(Command.FilesList, String.valueOf(startIndex), String.valueOf(endIndex));
        List<FilesFileSet> result = new ArrayList<FilesFileSet>();
        for (String set : response.ListItems()) {
            result.add(new FilesFileSet(set));
        }
        return result;
    }
    
    /**
     * Sends FilesDownload, reads the OK line that describes the file and answers with Continue. It
     * then copies exactly the announced number of raw bytes into file and reads the closing status
     * line. Progress goes to notification id 0 through mBuilder, and a non-OK reply at either step
     * raises CommunicationException.
     */
    public void DownloadFromFiles(File file, int id, NotificationManager notifyManager, NotificationCompat.Builder mBuilder) throws IOException, CommunicationException {
        // Opened before the request, so the file is created, or emptied if it exists, even when
        // the server refuses the download.
        FileOutputStream writer = new FileOutputStream(file);
        // The socket's own stream: a buffer around it could take in the status line that follows
        // the last byte, which GetResponse then waits for in vain.
        InputStream inputStream = client.getInputStream();
        Response response = SendCommand(Command.FilesDownload, String.valueOf(id));
        if (response.StatusCode() == StatusCode.OK) {
            // The OK reply's message carries the file description whose FileSize bounds the copy
            // loop below.
            FilesDownloadedItem downloadItem = new FilesDownloadedItem(response.Message());
            // No reply is awaited here: what follows Continue is the file's bytes, not a status
            // line.
            SendCommandWithoutResponse(Command.Continue);
            long totalRead = 0;
            int progress = 0;
            // Shared flag other code can read while a transfer runs; it is cleared both on the
            // normal finish and on the early end-of-stream path.
            SettingData.system.IS_DOWNLOADING = true;
            byte[] buffer = new byte[4096];
            while (totalRead < downloadItem.FileSize()) {
                // Never asks for more than the bytes still owed, so reading stops exactly at the
                // file's end and leaves the closing status line on the socket. With FileSize 10000
                // the reads ask for 4096, 4096, then 1808.
                long bytesToRead = downloadItem.FileSize() - totalRead;
                if (bytesToRead > buffer.length){
                    bytesToRead = buffer.length;
                }
                int bytesRead = inputStream.read(buffer, 0, (int)bytesToRead);
                if (bytesRead < 0) {
                    writer.close();
                    SettingData.system.IS_DOWNLOADING = false;
                    throw new IOException("Connection closed before download finished");
                }
                totalRead += bytesRead;
                writer.write(buffer, 0, bytesRead);
                // Notifies only when the whole percentage rises, so the notification is not
                // rebuilt for every chunk. For a 10000-byte file, 4096 bytes give 40 and 8192
                // bytes give 81.
                if (progress < (int)(((double)totalRead / (double)downloadItem.FileSize()) * 100)){
                    progress = (int)(((double)totalRead / (double)downloadItem.FileSize()) * 100);
                    mBuilder.setProgress(100, progress, false);
                    mBuilder.setContentText("Download in progress (" + progress +"%)");
                    // Updates the progress notification.
                    notifyManager.notify(0, mBuilder.build());
                }
            }
            
            writer.close();
            Log.d("Client", "Download finished");
            SettingData.system.IS_DOWNLOADING = false;
            mBuilder.setOngoing(false);
            mBuilder.setContentText("Download complete");
            // Removes the progress bar
            mBuilder.setProgress(0,0,false);
            notifyManager.notify(0, mBuilder.build());
            // Reads the status line the server sends after the last byte; its code decides the
            // final check below.
            response = GetResponse();
        }
        // Closed already after a transfer; this closes it after a refusal.
        writer.close();
        // Covers both a refused request and a failed transfer reported in the closing line.
        if (response.StatusCode() != StatusCode.OK) {
            throw new CommunicationException("Download error", Command.FilesDownload, response);
        }
        
    }
    
    public long GetWishCount() throws CommunicationException {
        return SendLongCommand(Command.WishCount);
    }
    
    public Iterable<WishFileSet> GetWishList(int startIndex, int endIndex) throws CommunicationException {
        ListResponse response = SendListCommand(Command.WishList, String.valueOf(startIndex), String.valueOf(endIndex));
        List<WishFileSet> result = new ArrayList<WishFileSet>();
        for (String set : response.ListItems()) {
            result.add(new WishFileSet(set));
        }
        return result;
    }
    
    public void DownloadFromWish(int id) throws CommunicationException {
        SendCommand(Command.WishDownload, String.valueOf(id));
    }
    
    /** upload NZB */
    public void UploadNzb(String fileName) throws CommunicationException {

        // IOException from opening or reading the file is logged and reaches the caller as a
        // CommunicationException.
        try {

        	File f = new File(fileName);
            // Closed in the finally block even when the upload throws.
            FileInputStream reader = new FileInputStream(f);
            try {
                // The full path is sent as the file name, and the file's length as the size
                // announcement.
                UploadNzb(f.getPath(), reader, f.length());
            } finally {
                reader.close();
            }
        }
        catch(IOException exc) {
        	Log.d("Client" , exc.toString());
        	// The IOException is passed on as the cause.
        	throw new CommunicationException(exc.toString(), exc);
        }
    }
    
    /**
     * Announces name and size. On StatusPostData it streams the bytes straight to the socket's
     * output stream, bypassing streamWriter, which holds nothing unsent because WriteLine flushes
     * each line. It then reads the final status line, and a final reply other than OK throws.
     */
    public void UploadNzb(String fileName, FileInputStream reader, long size) throws IOException, CommunicationException {
        Response response = SendCommand(Command.UploadNzbBinary, fileName, String.valueOf(size));
        if (response.StatusCode() == StatusCode.StatusPostData) {
            byte[] buffer = new byte[4096];
            int bytesRead;
            do {
                bytesRead = reader.read(buffer, 0, buffer.length);
                if (bytesRead > 0) {
                    client.getOutputStream().write(buffer, 0, bytesRead);
                }
            } while (bytesRead == buffer.length);
            // The server answers once the announced bytes have arrived.
            response = new Response(ReadLine());
        }
        if (response.StatusCode() != StatusCode.OK) {
            throw new CommunicationException("NZB Upload error", Command.UploadNzbBinary, response);
        }
    }
    
    protected Response SendCommand(Command command) throws CommunicationException {
        return SendCommand(command, "", "");
    }
    
    protected Response SendCommand(Command command, String arg1) throws CommunicationException {
        return SendCommand(command, arg1, "");
    }
    
    protected Response SendCommand(Command command, String arg1, String arg2) throws CommunicationException {
        return SendCommand(command, arg1, arg2, "");
    }
    
    
    
    /**
     * Empty arguments are skipped, and the rest are joined with single spaces and no quoting. Only
     * ParseError and a lost connection throw here. Other error codes are returned for the caller
     * to check.
     */
    protected Response SendCommand(Command command, String arg1, String arg2, String arg3) throws CommunicationException {
        
        // Example: SendCommand(cmd, "5", "", "7") yields the command string followed by " 5 7",
        // since the empty middle argument is skipped.
        String commandLine = command.getCommandString();
        if (arg1.length() > 0) {
            commandLine += (" " + arg1);
        }
        if (arg2.length() > 0) {
            commandLine += (" " + arg2);
        }
        if (arg3.length() > 0) {
            commandLine += (" " + arg3);
        }
        WriteLine(commandLine);
        // Listeners see the exact line sent, without the CRLF terminator.
        if (ClientSentCommand != null) {
            ClientSentCommand.dispatch(this, new ClientSentCommandEventArgs(commandLine));
        }
        
        // Blocks until the server sends a full line; a closed connection throws from ReadLine.
        Response response = new Response(ReadLine());
        Log.d("Client", "Received response: " + response.toString());
        
        // Dispatched before the ParseError check, so listeners also see replies that are about to
        // throw.
        if (ClientReceivedResponse != null) {
            ClientReceivedResponse.dispatch(this, new ClientReceivedResponseEventArgs(response));
        }
        if (response.StatusCode() == StatusCode.ParseError) {
            throw new CommunicationException("Error", command, response);
        }
        return response;
    }
    
    /**
     * Writes only the bare command with no arguments and reads nothing. The caller owns whatever
     * the server sends next, as DownloadFromFiles does with the raw bytes and GetResponse.
     */
    public void SendCommandWithoutResponse(Command command) throws CommunicationException {
        String commandLine = command.getCommandString();

        WriteLine(commandLine);
        if (ClientSentCommand != null) {
            ClientSentCommand.dispatch(this, new ClientSentCommandEventArgs(commandLine));
        }
        return;
    }
    
    public ListResponse SendListCommand(Command command) throws CommunicationException {
        return SendListCommand(command, "", "");
    }
    
    public ListResponse SendListCommand(Command command, String arg1) throws CommunicationException {
        return SendListCommand(command, arg1, "");
    }
    
    /**
     * Unlike SendCommand, any status other than OK throws, with the server's message as the
     * exception text. A 200 line followed by "a", "b" and "." gives the items a and b; a 200 line
     * followed at once by "." gives an empty list.
     */
    public ListResponse SendListCommand(Command command, String arg1, String arg2) throws CommunicationException {
        
        String commandLine = command.getCommandString();
        if (arg1.length() > 0) {
            commandLine += (" " + arg1);
        }
        if (arg2.length() > 0) {
            commandLine += (" " + arg2);
        }
        WriteLine(commandLine);
        if (ClientSentCommand != null) {
            ClientSentCommand.dispatch(this, new ClientSentCommandEventArgs(commandLine));
        }
        
        ListResponse result = new ListResponse(ReadLine());
        Log.d("NBClient", "Response received: '" + result.toString() + "'");
        
        if (ClientReceivedResponse != null) {
            ClientReceivedResponse.dispatch(this, new ClientReceivedResponseEventArgs(result));
        }
        
        if (result.StatusCode() == StatusCode.ParseError) {
            throw new CommunicationException("Error", command, result);
        }
        if (result.StatusCode() != StatusCode.OK) {
            throw new CommunicationException(result.Message(), command, result);
        }
        
        // The list ends with a line holding a single dot.
        String data = ReadLine();
        while (!data.equals(".")) {
            // Each item is dispatched before it is stored, in arrival order.
            if (ClientReceivedListItem != null) {
                ClientReceivedListItem.dispatch(this, new ClientReceivedListItemEventArgs(data));
            }
            result.AddListItem(data);
            data = ReadLine();
        }
        
        return result;
    }
    
    public long SendLongCommand(Command command) throws CommunicationException {
        return SendLongCommand(command, "", "");
    }
    
    public long SendLongCommand(Command command, String arg1) throws CommunicationException {
        return SendLongCommand(command, arg1, "");
    }
    
    /**
     * Takes the first space-separated word of an OK message as the number, so a message "42 items"
     * gives 42. A non-OK reply gives 0, and a non-numeric first word makes Long.parseLong throw
     * NumberFormatException.
     */
    public long SendLongCommand(Command command, String arg1, String arg2) throws CommunicationException {
        Response response = SendCommand(command, arg1, arg2);
        long result = 0;
        if (response.StatusCode() == StatusCode.OK) {
            String stripped = response.Message().split(" ")[0];
            result = Long.parseLong(stripped);
        }
        return result;
    }
    
     /**
      * Reads one line without sending anything, for replies that follow a raw transfer.
      */
     public Response GetResponse() throws CommunicationException {
    	 return new Response(ReadLine());
     }

    /**
     * Appends CRLF as the line terminator and flushes, so the line leaves at once rather than
     * waiting in the buffer while the caller blocks on the reply.
     */
    protected void WriteLine(String command) throws CommunicationException {
    	try{
	        Log.d("NBClient", "Sending Command: '" + command + "'");
	        streamWriter.write(command + "\r\n");
	        streamWriter.flush();
        }
        catch (IOException io)
        {
        	Log.d("Client", "Exception thrown in WriteLine");
        	throw new CommunicationException("Exception thrown in WriteLine", io);
        }
    }
    
    /**
     * Throws at end of stream or on an IOException, as the reply is lost either way.
     */
    protected String ReadLine() throws CommunicationException {
    	try{
    	// readLine returns the line without its terminator, so a CRLF-ended reply arrives bare.
    	String streamvalue = streamReader.readLine();
    	if (streamvalue == null) {
    		throw new CommunicationException("Connection closed");
    	}
        return streamvalue;
    	}
        catch (IOException io)
        {
        	Log.d("Client", "Exception thrown in ReadLine");
        	throw new CommunicationException("Exception thrown in ReadLine", io);
        }
    }
}
