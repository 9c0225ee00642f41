/**
 * getMonsterType packs i (1 to 6) as (i << 4) | (2i - 1), for example 3 gives 48 | 5 = 53; any
 * other i gives 0. getMonsterHP always returns 1.
 */
public class SecondMonsterData {
	public short getMonsterType(int i) {
		int Type = 0;
		switch (i) {
		case 0x0001:
			Type = 0x0001 | (0x0001 << 4);
			break;
		case 0x0002:
			Type = 0x0003 | (0x0002 << 4);
			break;
		case 0x0003:
			Type = 0x0005 | (0x0003 << 4);
			break;
		case 0x0004:
			Type = 0x0007 | (0x0004 << 4);
			break;
		case 0x0005:
			Type = 0x0009 | (0x0005 << 4);
			break;
		case 0x0006:
			Type = 0x000b | (0x0006 << 4);
			break;
		}

		return (short) Type;
	}

	public byte getMonsterHP(int i) {
		return 1;
	}

}
