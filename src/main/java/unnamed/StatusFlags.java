/*
 * Wraps an int of bit flags, each constant a single power of two from 2 up to 524288, with a
 * getter and setter per bit. It also has a class-wide default and a lookup that maps a name to a
 * starting status. Setters go through setFlag, which adds or subtracts a bit only after checking
 * it, so repeating a call leaves the value unchanged. hasAnyStatusFlag tests a group of five bits
 * at once, and isHidden and isSelected are aliases over it and over flag 32.
 */
package unnamed;

public class StatusFlags {
  public static final int FLAG_2 = 0x002;          //2
  public static final int FLAG_4 = 0x004;          //4
  public static final int FLAG_8 = 0x008;          //8
  public static final int FLAG_16 = 0x010;         //16
  public static final int FLAG_32 = 0x020;         //32
  public static final int FLAG_64 = 0x040;         //64
  public static final int FLAG_128 = 0x080;        //128
  public static final int FLAG_256 = 0x100;        //256
  public static final int FLAG_512 = 0x200;        //512
  public static final int FLAG_1024 = 0x400;       //1024
  public static final int FLAG_2048 = 0x800;       //2048
  public static final int FLAG_4096 = 0x1000;      //4096
  public static final int FLAG_8192 = 0x2000;      //8192
  public static final int FLAG_16384 = 0x4000;     //16384
  /**
   * Same value as FLAG_524288, so bit 0x80000 has two names. setFlag524288_B and isFlag524288_B
   * touch that same bit too.
   */
  public static final int FLAG_524288_ALT = 0x80000; //524288
  public static final int FLAG_32768 = 0x8000;     //32768
  public static final int FLAG_65536 = 0x10000;    //65536
  public static final int FLAG_131072 = 0x20000;   //131072
  public static final int FLAG_262144 = 0x40000;   //262144
  public static final int FLAG_524288 = 0x80000;   //524288

  private int flags = 0;
  /**
   * Public and mutable, so changing it alters what statusForName returns for every later
   * non-matching name.
   */
  public static int defaultStatus = FLAG_2;

  public StatusFlags(int status) {
    this.flags = status;
  }

  public int getFlags() {
    return flags;
  }

  public String getFlagsBinary() {
    // Leading zeros are dropped: flags of 40 give "101000".
    return Integer.toBinaryString(flags);
  }

  public void setFlags(int status) {
    this.flags = status;
  }

  public boolean isFlag4() {
    return (flags & FLAG_4) != 0;
  }

  public void setFlag4(boolean value) {
    setFlag(FLAG_4, value);
  }

  public boolean isFlag8() {
    return (flags & FLAG_8) != 0;
  }

  public boolean isFlag2048() {
    return (flags & FLAG_2048) != 0;
  }

  public void setFlag8(boolean value) {
    setFlag(FLAG_8, value);
  }

  public void setFlag2048(boolean value) {
    setFlag(FLAG_2048, value);
  }

  public boolean isFlag16() {
    return (flags & FLAG_16) != 0;
  }

  public void setFlag16(boolean value) {
    setFlag(FLAG_16, value);
  }

  public boolean isFlag32Clear() {
    // True when bit 32 is clear. isSelected negates this to mean the bit is set.
    if ((flags & FLAG_32) == FLAG_32) return false;
    else return true;
  }

  public boolean isFlag64() {
    return (flags & FLAG_64) != 0;
  }

  public void setFlag64(boolean value) {
    setFlag(FLAG_64, value);
  }

  public boolean isFlag32() {
    return (flags & FLAG_32) != 0;
  }

  public void setFlag32(boolean value) {
    setFlag(FLAG_32, value);
  }

  /** In a trial (the client's name for hasAnyStatusFlag). */
  public boolean isHidden() {
    return hasAnyStatusFlag();
  }

  /** Limited (flag 32 set). */
  public boolean isSelected() {
    return !isFlag32Clear();
  }

  public boolean hasAnyStatusFlag() {
    // Addition binds tighter than &, so the five distinct bits are summed into one mask,
    // 2+4096+8192+16384+524288 = 552962, and any one of them being set makes this true.
    return (flags & FLAG_2 + FLAG_4096 + FLAG_8192 + FLAG_16384 + FLAG_524288) != 0;
  }

  public boolean isFlag2() {
    return (flags & FLAG_2) != 0;
  }

  public boolean isFlag4096() {
    return (flags & FLAG_4096) != 0;
  }

  public boolean isFlag8192() {
    return (flags & FLAG_8192) != 0;
  }

  public boolean isFlag16384() {
    return (flags & FLAG_16384) != 0;
  }

  public boolean isFlag524288() {
    return (flags & FLAG_524288) != 0;
  }

  public void setFlag2(boolean value) {
    setFlag(FLAG_2, value);
  }

  public void setFlag4096(boolean value) {
    setFlag(FLAG_4096, value);
  }

  public void setFlag8192(boolean value) {
    setFlag(FLAG_8192, value);
  }

  public void setFlag16384(boolean value) {
    setFlag(FLAG_16384, value);
  }

  public void setFlag524288(boolean value) {
    setFlag(FLAG_524288, value);
  }

  public boolean isFlag256() {
    return (flags & FLAG_256) != 0;
  }

  public void setFlag256(boolean value) {
    setFlag(FLAG_256, value);
  }

  public boolean isFlag128() {
    return (flags & FLAG_128) != 0;
  }

  public void setFlag128(boolean value) {
    setFlag(FLAG_128, value);
  }


  public boolean isFlag512() {
    return (flags & FLAG_512) != 0;
  }

  public void setFlag512(boolean value) {
    setFlag(FLAG_512, value);
  }

  public boolean isFlag1024() {
    return (flags & FLAG_1024) != 0;
  }

  public void setFlag1024(boolean value) {
    setFlag(FLAG_1024, value);
  }


  public boolean isFlag32768() {
    return (flags & FLAG_32768) != 0;
  }

  public void setFlag32768(boolean value) {
    setFlag(FLAG_32768, value);
  }


  public void setFlag65536(boolean value) {
    setFlag(FLAG_65536, value);
  }

  public boolean isFlag65536() {
    return (flags & FLAG_65536) != 0;
  }

  public void setFlag131072(boolean value) {
    setFlag(FLAG_131072, value);
  }

  public boolean isFlag131072Clear() {
    // Returns true when bit 131072 is clear. No method here reports that bit as set.
    return (flags & FLAG_131072) == 0;
  }

  public void setFlag262144(boolean value) {
    setFlag(FLAG_262144, value);
  }

  public boolean isFlag262144() {
    return (flags & FLAG_262144) != 0;
  }

  public void setFlag524288_B(boolean value) {
    setFlag(FLAG_524288, value);
  }

  public boolean isFlag524288_B() {
    return (flags & FLAG_524288) != 0;
  }

  private void setFlag(int flag, boolean value) {
    if (value) {
      // Adding and subtracting act as a bitwise set and clear only because the bit is tested first
      // and every caller passes one single-bit constant.
      if ((flags & flag) == 0) flags += flag;
    } else if (!value && (flags & flag) != 0) flags -= flag;
  }

  public static int statusForName(String s) {
    // Only the one name matched ignoring case gets FLAG_524288. Anything else, null included, gets
    // the current defaultStatus.
    if (!"AWDMBOFFICE".equalsIgnoreCase(s)) return defaultStatus;
    return FLAG_524288;
  }

  public static void main(String[] args) {
    // 1023 has its low ten bits set, so setting flag 8 leaves 1023 and clearing it then prints
    // 1015, binary 1111110111.
    int status = 1023;
    System.out.println("status: " + status + " (" + Integer.toBinaryString(status) + ")");
    StatusFlags flags = new StatusFlags(status);
    flags.setFlag8(true);
    System.out.println(">>> " + flags.getFlags() + ": " + Integer.toBinaryString(flags.getFlags()));
    System.out.println("getAdminStatus: " + flags.isFlag8());
    flags.setFlag8(false);
    System.out.println(">>> " + flags.getFlags() + ": " + Integer.toBinaryString(flags.getFlags()));
    System.out.println("getAdminStatus: " + flags.isFlag8());
  }
}
