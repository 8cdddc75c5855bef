package xlets;

/** A test class that is no xlet. */
public class NotAnXlet {
}
