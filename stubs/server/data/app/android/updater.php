version=1.1
url=https://play.google.com/store/apps/details?id=com.symerel.explorez.v1
