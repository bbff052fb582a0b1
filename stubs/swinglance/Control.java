package swinglance;

public interface Control {
}
