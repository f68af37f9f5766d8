/*
 * Starts the stand-ins of the app's two servers (HTTP: EducationServer, IM: ChatServer) on this
 * machine: `StubServers [httpPort] [chatPort]`, 8080 and 8866 unless given, the app's default settings.
 */
package com.cyremex.education.stubserver;

public class StubServers {

    public final EducationServer http = new EducationServer();
    public final ChatServer chat = new ChatServer(
            account -> {
                synchronized (http.store) {
                    return Records.userByAccount(http.store, account);
                }
            },
            account -> {
                synchronized (http.store) {
                    return LiveApi.groupsOfAccount(http.store, account);
                }
            });
    public int httpPort;
    public int chatPort;

    public StubServers start(int httpPort, int chatPort) throws Exception {
        this.httpPort = http.start(httpPort);
        this.chatPort = chat.start(chatPort);
        return this;
    }

    public void stop() {
        http.stop();
        chat.stop();
    }

    public static void main(String[] args) throws Exception {
        StubServers servers = new StubServers().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 8866);
        System.out.println("HTTP stand-in on 127.0.0.1:" + servers.httpPort + ", chat stand-in on 127.0.0.1:" + servers.chatPort);
    }
}
