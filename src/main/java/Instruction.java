/*
 * Shows a help form with a single back command; when that command fires, the form asks the stored
 * midlet to show the stored menu again through setDisplayable, so both must be non-null when it is
 * built.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Instruction extends Form implements CommandListener{

	private Command back = new Command("กลับเมนู", Command.BACK, 1);
	private SamkokMID parent = null;
	private TitleGame menu = null;
	
	public Instruction(String title,SamkokMID p,TitleGame m){
		super(title);
		parent = p;
		menu = m;
		
		this.addCommand(back);
		
		this.append("วิธีเล่น Samkok");
		this.append("กดปุ่มทิศทางซ้ายและขวาเพื่อเลื่อนตัวละครไปทางด้านซ้ายและขวา กดขึ้นเพื่อกระโดด " +
		"สามารถใช้ปุ่ม 1 กับ 3 เพื่อกระโดดพร้อมกับไปทางซ้าย,ขวาได้ตามลำดับ" +
		" กดปุ่ม 5 เพื่อกดโจมตี");
		this.append("-เมื่อมีอาวุธ  สามารถกด * เปลี่ยนอาวุธได้");
		this.append("-เมื่อมีอาวุธ  สามารถกดทิศทาง  ลงล่าง  เดินหน้า  โจมตี  เพื่อใช้ท่าไม้ตายได้");
		
		// The form registers itself as listener here; without this the back command would appear
		// but do nothing.
		this.setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) {
		if(c == back){
			parent.setDisplayable(menu);
		}
	}

}//class
