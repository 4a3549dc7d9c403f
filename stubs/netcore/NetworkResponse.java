// Stand-in for the HTTP library's raw reply type; nothing reads its members.
package netcore;

public class NetworkResponse {
}
