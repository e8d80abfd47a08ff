package app.pos.session;

// listener for a reader session; BlueManager only holds it
public interface SessionListener {
}
