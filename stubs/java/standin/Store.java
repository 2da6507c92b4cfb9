/*
 * Part of the stand-in for the microblog server (see MicroblogServer): what it stores. Users with
 * passwords and their gsid and sid sessions, follows, posts with text and pictures, forwards,
 * comments and private messages, and the latest client version. A fresh store is filled from the
 * seed file; when a data file is named, every change is saved to it and a later start reads it.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	public static class User implements Serializable {
		private static final long serialVersionUID = 1L;
		public String uid, login, password, nick = "";
		public int gender;
		public Set<String> gsids = new LinkedHashSet<String>();
		public String sid;
		public Set<String> following = new LinkedHashSet<String>();
	}

	public static class Post implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id, uid, content;
		public long time;
		public byte[] picture;
		/** The post this one forwards (the first of the chain), or null for an original. */
		public String rootId;
		public String reason;
	}

	public static class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id, postId, uid, content;
		public long time;
		/** The author of the comment this one replies to, or null. */
		public String replyToUid;
	}

	public static class Message implements Serializable {
		private static final long serialVersionUID = 1L;
		public String from, to, content;
		public long time;
	}

	public final Map<String, User> users = new HashMap<String, User>();
	/** Newest first. */
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Comment> comments = new ArrayList<Comment>();
	public final List<Message> messages = new ArrayList<Message>();
	public String version = "0";
	public String versionUrl = "";
	private int lastId = 1000000;
	private transient File dataFile;

	public static Store open(File seed, File data) throws IOException {
		Store store;
		if (data != null && data.isFile()) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(data));
			try {
				store = (Store) in.readObject();
			} catch (ClassNotFoundException e) {
				throw new IOException(e);
			} finally {
				in.close();
			}
		} else {
			store = new Store();
			store.seed(seed);
		}
		store.dataFile = data;
		store.save();
		return store;
	}

	/**
	 * Seed lines, fields split by '|': user|login|password|nick|gender, follow|login|login,
	 * post|login|minutes ago|has picture (0 or 1)|text, forward|login|minutes ago|post number|reason,
	 * comment|login|minutes ago|post number|text, message|from login|to login|minutes ago|text and
	 * version|number|download URL. Post numbers count the post and forward lines from 1.
	 */
	private void seed(File seed) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), "UTF-8"));
		List<Post> numbered = new ArrayList<Post>();
		long now = System.currentTimeMillis() / 1000;
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (f[0].equals("user")) {
					User u = new User();
					u.uid = nextId();
					u.login = f[1];
					u.password = f[2];
					u.nick = f[3];
					u.gender = Integer.parseInt(f[4]);
					users.put(u.login, u);
				} else if (f[0].equals("follow")) {
					users.get(f[1]).following.add(users.get(f[2]).uid);
				} else if (f[0].equals("post") || f[0].equals("forward")) {
					Post p = new Post();
					p.id = nextId();
					p.uid = users.get(f[1]).uid;
					p.time = now - 60 * Long.parseLong(f[2]);
					if (f[0].equals("post")) {
						p.content = f[4];
						p.picture = f[3].equals("1") ? Pictures.seedPicture(p.id) : null;
					} else {
						Post of = numbered.get(Integer.parseInt(f[3]) - 1);
						p.rootId = of.rootId == null ? of.id : of.rootId;
						p.reason = f[4];
					}
					numbered.add(p);
					addPost(p);
				} else if (f[0].equals("comment")) {
					Comment c = new Comment();
					c.id = nextId();
					c.uid = users.get(f[1]).uid;
					c.time = now - 60 * Long.parseLong(f[2]);
					c.postId = numbered.get(Integer.parseInt(f[3]) - 1).id;
					c.content = f[4];
					comments.add(c);
				} else if (f[0].equals("message")) {
					Message m = new Message();
					m.from = users.get(f[1]).uid;
					m.to = users.get(f[2]).uid;
					m.time = now - 60 * Long.parseLong(f[3]);
					m.content = f[4];
					messages.add(m);
				} else if (f[0].equals("version")) {
					version = f[1];
					versionUrl = f[2];
				}
			}
		} finally {
			in.close();
		}
	}

	public synchronized String nextId() {
		return String.valueOf(++lastId);
	}

	/**
	 * Keeps the posts newest first.
	 */
	public synchronized void addPost(Post p) {
		int i = 0;
		while (i < posts.size() && posts.get(i).time > p.time) {
			i++;
		}
		posts.add(i, p);
	}

	synchronized void save() throws IOException {
		if (dataFile == null) {
			return;
		}
		File tmp = new File(dataFile.getPath() + ".tmp");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp));
		try {
			out.writeObject(this);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(dataFile)) {
			throw new IOException("cannot write " + dataFile);
		}
	}

	/**
	 * A new gsid for the user with that login and password, or null; the user gets a new sid too.
	 */
	synchronized String login(String login, String password) {
		User u = users.get(login);
		if (u == null || !u.password.equals(password)) {
			return null;
		}
		String gsid = UUID.randomUUID().toString().replace("-", "");
		u.gsids.add(gsid);
		u.sid = gsid.substring(0, 16);
		return gsid;
	}

	public synchronized User byGsid(String gsid) {
		for (User u : users.values()) {
			if (gsid != null && u.gsids.contains(gsid)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byUid(String uid) {
		for (User u : users.values()) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User byNick(String nick) {
		for (User u : users.values()) {
			if (u.nick.length() > 0 && u.nick.equals(nick)) {
				return u;
			}
		}
		return null;
	}

	public synchronized Post post(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	public synchronized Comment comment(String id) {
		for (Comment c : comments) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** The post whose text and picture a post shows: itself, or the one it forwards. */
	public synchronized Post root(Post p) {
		return p.rootId == null ? p : post(p.rootId);
	}

	synchronized int followers(User u) {
		int n = 0;
		for (User other : users.values()) {
			if (other.following.contains(u.uid)) {
				n++;
			}
		}
		return n;
	}

	synchronized int forwards(Post p) {
		int n = 0;
		for (Post other : posts) {
			if (p.id.equals(other.rootId)) {
				n++;
			}
		}
		return n;
	}

	synchronized int commentCount(Post p) {
		int n = 0;
		for (Comment c : comments) {
			if (c.postId.equals(p.id)) {
				n++;
			}
		}
		return n;
	}
}
