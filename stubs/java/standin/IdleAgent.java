/*
 * Part of the idle-screen stand-in: on the phone, Display.setCurrent(null) sends the MIDlet to the
 * background and the idle screen shows again, while MicroEmulator ignores the call. This Java agent
 * (-javaagent with the stubs jar) makes Display.setCurrent(null) call IdleItem.toBackground first.
 */
package standin;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassAdapter;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodAdapter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class IdleAgent implements ClassFileTransformer {

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new IdleAgent());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
			byte[] bytes) {
		if (!"javax/microedition/lcdui/Display".equals(name)) {
			return null;
		}
		ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
		new ClassReader(bytes).accept(new ClassAdapter(writer) {
			public MethodVisitor visitMethod(int access, String method, String desc, String signature,
					String[] exceptions) {
				MethodVisitor mv = super.visitMethod(access, method, desc, signature, exceptions);
				if (!method.equals("setCurrent") || !desc.equals("(Ljavax/microedition/lcdui/Displayable;)V")) {
					return mv;
				}
				return new MethodAdapter(mv) {
					public void visitCode() {
						super.visitCode();
						Label notNull = new Label();
						visitVarInsn(Opcodes.ALOAD, 1);
						visitJumpInsn(Opcodes.IFNONNULL, notNull);
						visitVarInsn(Opcodes.ALOAD, 0);
						visitMethodInsn(Opcodes.INVOKESTATIC, "com/sonyericsson/lcdui/IdleItem", "toBackground",
								"(Ljavax/microedition/lcdui/Display;)V");
						visitInsn(Opcodes.RETURN);
						visitLabel(notNull);
					}
				};
			}
		}, 0);
		return writer.toByteArray();
	}
}
