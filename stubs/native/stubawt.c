/* Stand-in for the stub toolkit's native library (libstubawt.so): the toolkit loads it, and needs
 * nothing from it. */
