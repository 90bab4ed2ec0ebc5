// Stand-in for outside code that cannot be had as a package (see README.md, "Stand-ins").
package welroren.smartcard.pcsc;

/**
 * Stand-in for the PC/SC access library, which cannot be had as a package. Nothing calls a member
 * of it; it is only held by PcscReaderInfo.
 */
public class Pcsc
{
}
