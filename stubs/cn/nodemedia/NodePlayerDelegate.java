// Stand-in for the NodeMedia player's NodePlayerDelegate: receives the player's event codes.
package cn.nodemedia;

public interface NodePlayerDelegate {
    void onEventCallback(NodePlayer player, int event, String msg);
}
