/*
 * Declares an empty public class with no fields, constructors or methods beyond the default.
 */
package kr.co.branetor.kplayer.view.factory;

public class PlayerControlViewFactory {
}
