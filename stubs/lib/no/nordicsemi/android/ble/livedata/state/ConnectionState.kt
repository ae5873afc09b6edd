// Stand-in for ConnectionState of Nordic's ble-livedata library, which no registry here serves:
// only the members this app calls. The app's BlinkyViewModel makes one per connection event.
package no.nordicsemi.android.ble.livedata.state

class ConnectionState(val state: State) {
    enum class State { CONNECTING, INITIALIZING, READY, DISCONNECTING, DISCONNECTED }
}
