// Stand-in for Aurora IMUI (cn.jiguang.imui, the chat UI kit), which no registry serves: a file picked in the
// input view. This stand-in offers no file picking, so none is ever made.
package cn.jiguang.imui.chatinput.model;

public class FileItem {
}
