// Stand-in for the Eve framework's FileConstants.
package eve.io;

public interface FileConstants {
  char separatorChar = java.io.File.separatorChar;
}
