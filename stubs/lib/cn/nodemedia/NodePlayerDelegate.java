// Stand-in for NodeMediaClient (cn.nodemedia), the live stream player, which no registry serves: receives the
// player's events.
package cn.nodemedia;

public interface NodePlayerDelegate {
    void onEventCallback(NodePlayer player, int event, String msg);
}
