/* Stand-in for the framework's control type, handed to cAction.onAction for each selected row. */
package swinglance;

public interface Control {
}
